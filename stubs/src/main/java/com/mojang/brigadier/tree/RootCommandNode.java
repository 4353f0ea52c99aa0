// Stand-in for Brigadier's RootCommandNode: the root holding the registered commands.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;
import java.util.Map;

public class RootCommandNode<S> extends CommandNode<S> {
	public RootCommandNode() { super("", s -> true, null); }

	@Override
	public boolean parse(StringReader reader, Map<String, Object> args) { return true; }
}
