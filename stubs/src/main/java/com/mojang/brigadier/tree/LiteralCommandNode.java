// Stand-in for Brigadier's LiteralCommandNode: a node matching a fixed word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import java.util.Map;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
	public LiteralCommandNode(String literal, Predicate<S> requirement, Command<S> command) { super(literal, requirement, command); }

	@Override
	public boolean parse(StringReader reader, Map<String, Object> args) {
		// Takes prefixes; Brigadier also needs a space or end after.
		if (!reader.getString().startsWith(name, reader.getCursor())) return false;
		reader.setCursor(reader.getCursor() + name.length());
		return true;
	}
}
