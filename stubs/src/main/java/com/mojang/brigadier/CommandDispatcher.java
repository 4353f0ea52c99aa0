// Stand-in for Brigadier's CommandDispatcher: parses and runs registered commands.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
	private static final SimpleCommandExceptionType UNKNOWN = new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command")),
		INCORRECT = new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
	private final RootCommandNode<S> root = new RootCommandNode<>();

	public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
		LiteralCommandNode<S> node = command.build();
		root.addChild(node);
		return node;
	}


	/** Walks the tree word by word (literals before arguments, nodes the source may not use are skipped), then runs the last node. */
	public int execute(String input, S source) throws CommandSyntaxException {
		StringReader r = new StringReader(input);
		Map<String, Object> args = new HashMap<>();
		CommandNode<S> node = root;
		while (r.canRead()) {
			if (node != root) r.skip();
			int start = r.getCursor();
			CommandNode<S> next = null;
			CommandSyntaxException error = null;
			for (CommandNode<S> c : node.getChildren()) {
				if (!c.canUse(source)) continue;
				r.setCursor(start);
				Map<String, Object> got = new HashMap<>();
				try {
					// A match not followed by a space is dropped silently; Brigadier records an
					// expected-separator error.
					if (c.parse(r, got) && (!r.canRead() || r.peek() == ' ')) {
						args.putAll(got);
						next = c;
						break;
					}
				} catch (CommandSyntaxException e) {
					if (error == null) error = e;
				}
			}
			if (next == null) {
				r.setCursor(input.length());
				// The cursor is set to the end, so these errors point past the input; Brigadier
				// points where parsing stopped.
				throw node == root ? UNKNOWN.createWithContext(r) : error != null ? error : INCORRECT.createWithContext(r);
			}
			node = next;
		}
		if (node.getCommand() == null) throw UNKNOWN.createWithContext(r);
		return node.getCommand().run(new CommandContext<>(source, input, args));
	}
}
