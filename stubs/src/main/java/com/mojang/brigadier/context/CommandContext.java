// Stand-in for Brigadier's CommandContext: the source, input and parsed arguments of a running command.
package com.mojang.brigadier.context;

import java.util.Map;

public class CommandContext<S> {
	private final S source;
	private final String input;
	private final Map<String, Object> arguments;

	public CommandContext(S source, String input, Map<String, Object> arguments) {
		this.source = source;
		this.input = input;
		this.arguments = arguments;
	}

	public S getSource() { return source; }

	public <V> V getArgument(String name, Class<V> type) {
		Object v = arguments.get(name);
		if (v == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
		// int.class never matches here; Brigadier maps primitives to their wrapper classes.
		if (!type.isInstance(v)) throw new IllegalArgumentException("Argument '" + name + "' is " + v.getClass().getName() + ", not " + type.getName());
		return type.cast(v);
	}
}
