// Stand-in for Brigadier's ArgumentBuilder: builds a command node with its children, requirement and command.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
	private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
	Predicate<S> requirement = s -> true;
	Command<S> command;

	@SuppressWarnings("unchecked")
	private T self() { return (T) this; }

	public T then(ArgumentBuilder<S, ?> argument) { arguments.add(argument); return self(); }
	public T requires(Predicate<S> requirement) { this.requirement = requirement; return self(); }
	public T executes(Command<S> command) { this.command = command; return self(); }

	public abstract CommandNode<S> build();

	<N extends CommandNode<S>> N withChildren(N node) {
		// Same-named children stay separate nodes here; Brigadier merges them into one.
		for (ArgumentBuilder<S, ?> a : arguments) node.addChild(a.build());
		return node;
	}
}
