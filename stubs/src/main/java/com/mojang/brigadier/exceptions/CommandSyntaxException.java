// Stand-in for Brigadier's CommandSyntaxException: a command error with its position in the input.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

/**
 * Lacks getRawMessage, getInput, getCursor and getType, which Brigadier's exception offers.
 */
public class CommandSyntaxException extends Exception {
	private final Message message;
	private final String input;
	private final int cursor;

	public CommandSyntaxException(Message message) { this(message, null, -1); }

	public CommandSyntaxException(Message message, String input, int cursor) {
		super(message.getString());
		this.message = message;
		this.input = input;
		this.cursor = cursor;
	}


	@Override
	public String getMessage() {
		String m = message.getString();
		if (input == null || cursor < 0) return m;
		int c = Math.min(cursor, input.length());
		return m + " at position " + cursor + ": " + (c > 10 ? "..." : "") + input.substring(Math.max(0, c - 10), c) + "<--[HERE]";
	}
}
