// Stand-in for Brigadier's CommandNode: a node of the command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
	final String name;
	private final Predicate<S> requirement;
	private final Command<S> command;
	private final List<CommandNode<S>> children = new ArrayList<>();

	CommandNode(String name, Predicate<S> requirement, Command<S> command) {
		this.name = name;
		this.requirement = requirement;
		this.command = command;
	}

	public Command<S> getCommand() { return command; }
	public boolean canUse(S source) { return requirement.test(source); }
	public List<CommandNode<S>> getChildren() { return children; }
	public void addChild(CommandNode<S> node) { children.add(node instanceof LiteralCommandNode ? 0 : children.size(), node); }

	/** Reads this node's word; a parsed argument goes into args. False if it does not match. */
	public abstract boolean parse(StringReader reader, Map<String, Object> args) throws CommandSyntaxException;
}
