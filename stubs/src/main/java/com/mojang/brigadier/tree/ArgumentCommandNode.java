// Stand-in for Brigadier's ArgumentCommandNode: a node parsing a named argument of some type.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Map;
import java.util.function.Predicate;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
	private final ArgumentType<T> type;

	public ArgumentCommandNode(String name, ArgumentType<T> type, Predicate<S> requirement, Command<S> command) {
		super(name, requirement, command);
		this.type = type;
	}

	/**
	 * Keeps only the parsed value, without the input range Brigadier records as a ParsedArgument.
	 */
	@Override
	public boolean parse(StringReader reader, Map<String, Object> args) throws CommandSyntaxException {
		args.put(name, type.parse(reader));
		return true;
	}
}
