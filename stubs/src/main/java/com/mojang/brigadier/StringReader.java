// Stand-in for Brigadier's StringReader: a cursor over command input.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/**
 * Only integers and strings are read here; Brigadier's StringReader also reads longs, floats,
 * doubles and booleans and has readQuotedString, which this stub lacks.
 */
public class StringReader {
	private static final SimpleCommandExceptionType NO_INT = new SimpleCommandExceptionType(new LiteralMessage("Expected integer")),
		UNCLOSED = new SimpleCommandExceptionType(new LiteralMessage("Unclosed quoted string"));
	private static final DynamicCommandExceptionType BAD_INT = new DynamicCommandExceptionType(v -> new LiteralMessage("Invalid integer '" + v + "'")),
		BAD_ESCAPE = new DynamicCommandExceptionType(v -> new LiteralMessage("Invalid escape sequence '" + v + "' in quoted string")),
		EXPECTED = new DynamicCommandExceptionType(v -> new LiteralMessage("Expected '" + v + "'"));
	private final String string;
	private int cursor;

	public StringReader(String string) { this.string = string; }

	public String getString() { return string; }
	public int getCursor() { return cursor; }
	public void setCursor(int cursor) { this.cursor = cursor; }
	public boolean canRead(int length) { return cursor + length <= string.length(); }
	public boolean canRead() { return canRead(1); }
	public char peek() { return string.charAt(cursor); }
	public char peek(int offset) { return string.charAt(cursor + offset); }
	public char read() { return string.charAt(cursor++); }
	public void skip() { cursor++; }

	public void skipWhitespace() {
		while (canRead() && Character.isWhitespace(peek())) skip();
	}

	private String readWhile(String allowed) {
		int start = cursor;
		while (canRead() && allowed.indexOf(peek()) >= 0) skip();
		return string.substring(start, cursor);
	}

	public int readInt() throws CommandSyntaxException {
		int start = cursor;
		String s = readWhile("0123456789-.");
		if (s.isEmpty()) throw NO_INT.createWithContext(this);
		try { return Integer.parseInt(s); } catch (NumberFormatException e) {
			cursor = start;
			throw BAD_INT.createWithContext(this, s);
		}
	}

	public String readUnquotedString() { return readWhile("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz_-.+"); }

	public String readString() throws CommandSyntaxException {
		if (!canRead() || peek() != '"' && peek() != '\'') return readUnquotedString();
		char quote = read();
		StringBuilder sb = new StringBuilder();
		while (canRead()) {
			char c = read();
			if (c == quote) return sb.toString();
			if (c == '\\') {
				if (!canRead()) break;
				c = read();
				if (c != quote && c != '\\') { cursor--; throw BAD_ESCAPE.createWithContext(this, c); }
			}
			sb.append(c);
		}
		throw UNCLOSED.createWithContext(this);
	}

	public void expect(char c) throws CommandSyntaxException {
		if (!canRead() || peek() != c) throw EXPECTED.createWithContext(this, c);
		skip();
	}
}
