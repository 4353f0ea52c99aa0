// Stand-in for Minecraft's Component: chat text (literal or translatable) with style and siblings.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.Message;

import net.minecraft.core.HolderLookup;
import net.minecraft.locale.Language;
import net.minecraft.util.FormattedCharSequence;

/**
 * Only literal and translatable contents exist in this stub, while the game's Component also has
 * score, selector, keybind and NBT contents.
 */
public interface Component extends Message {
	/** Literal text, or a translation key with its fallback and arguments. */
	record Contents(String text, String key, String fallback, List<Object> args) {}

	Contents getContents();
	Style getStyle();
	List<Component> getSiblings();

	static MutableComponent literal(String text) { return new MutableComponent(new Contents(text, null, null, List.of())); }
	static MutableComponent empty() { return literal(""); }
	static MutableComponent translatable(String key, Object... args) { return translatableWithFallback(key, null, args); }
	static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
		return new MutableComponent(new Contents(null, key, fallback, List.of(args)));
	}

	default MutableComponent copy() {
		MutableComponent copy = new MutableComponent(getContents()).setStyle(getStyle());
		getSiblings().forEach(copy::append);
		return copy;
	}

	@Override default String getString() { StringBuilder sb = new StringBuilder(); visit(Style.EMPTY, (s, st) -> sb.append(s)); return sb.toString(); }

	default FormattedCharSequence getVisualOrderText() {
		List<FormattedCharSequence.Part> parts = new ArrayList<>();
		visit(Style.EMPTY, (s, st) -> { if (!s.isEmpty()) parts.add(new FormattedCharSequence.Part(s, st)); });
		return new FormattedCharSequence(parts);
	}

	/** Walks the text in order with each piece's resolved style; translations resolve through Language. */
	default void visit(Style parent, java.util.function.BiConsumer<String, Style> sink) {
		Style style = getStyle().applyTo(parent);
		Contents c = getContents();
		if (c.key() == null) sink.accept(c.text(), style);
		else {
			String format = Language.getInstance().getOrDefault(c.key(), c.fallback() != null ? c.fallback() : c.key());
			int next = 0, i = 0;
			while (i < format.length()) {
				int pct = format.indexOf('%', i);
				if (pct < 0 || pct + 1 >= format.length()) { sink.accept(format.substring(i), style); break; }
				sink.accept(format.substring(i, pct), style);
				int end = pct + 1, index = -1;
				while (end < format.length() && Character.isDigit(format.charAt(end))) end++;
				if (end > pct + 1 && end < format.length() && format.charAt(end) == '$') { index = Integer.parseInt(format.substring(pct + 1, end)) - 1; end++; }
				char kind = end < format.length() ? format.charAt(end) : ' ';
				// Here %d is filled from an argument just like %s, and other letters pass through
				// as text, whereas the game's translation formatting accepts only %s and %% and
				// fails on the rest.
				if (kind == 's' || kind == 'd') {
					Object arg = (index >= 0 ? index : next++) < c.args().size() ? c.args().get(index >= 0 ? index : next - 1) : "";
					if (arg instanceof Component a) a.visit(style, sink); else sink.accept(String.valueOf(arg), style);
					i = end + 1;
				} else { sink.accept(kind == '%' ? "%" : format.substring(pct, end + 1), style); i = end + 1; }
			}
		}
		for (Component sibling : getSiblings()) sibling.visit(style, sink);
	}

	/** JSON form, as the game stores and sends text. */
	final class Serializer {
		private Serializer() {}
		/**
		 * The registries argument is ignored here, while the game uses it to encode the
		 * registry-backed parts of the text.
		 */
		public static String toJson(Component c, HolderLookup.Provider registries) { return json(c).toString(); }
		public static MutableComponent fromJson(String json, HolderLookup.Provider registries) { return json == null ? null : read(JsonParser.parseString(json)); }

		private static JsonElement json(Component c) {
			JsonObject o = new JsonObject();
			Contents k = c.getContents();
			if (k.key() == null) o.addProperty("text", k.text());
			else {
				o.addProperty("translate", k.key());
				if (k.fallback() != null) o.addProperty("fallback", k.fallback());
				if (!k.args().isEmpty()) {
					JsonArray with = new JsonArray();
					k.args().forEach(a -> { if (a instanceof Component ac) with.add(json(ac)); else with.add(String.valueOf(a)); });
					o.add("with", with);
				}
			}
			Style s = c.getStyle();
			if (s.getColor() != null) o.addProperty("color", s.getColor().serialize());
			if (s.bold() != null) o.addProperty("bold", s.bold());
			if (s.italic() != null) o.addProperty("italic", s.italic());
			if (!c.getSiblings().isEmpty()) { JsonArray extra = new JsonArray(); c.getSiblings().forEach(x -> extra.add(json(x))); o.add("extra", extra); }
			return o;
		}

		private static MutableComponent read(JsonElement e) {
			if (e.isJsonPrimitive()) return literal(e.getAsString());
			JsonObject o = e.getAsJsonObject();
			MutableComponent c;
			if (o.has("translate")) {
				List<Object> args = new ArrayList<>();
				if (o.has("with")) o.getAsJsonArray("with").forEach(a -> args.add(a.isJsonPrimitive() ? a.getAsString() : read(a)));
				c = translatableWithFallback(o.get("translate").getAsString(), o.has("fallback") ? o.get("fallback").getAsString() : null, args.toArray());
			} else c = literal(o.get("text").getAsString());
			Style s = Style.EMPTY;
			if (o.has("color")) s = s.withColor(TextColor.parseColor(o.get("color").getAsString()));
			if (o.has("bold")) s = s.withBold(o.get("bold").getAsBoolean());
			if (o.has("italic")) s = new Style(s.getColor(), s.bold(), o.get("italic").getAsBoolean());
			c.setStyle(s);
			if (o.has("extra")) o.getAsJsonArray("extra").forEach(x -> c.append(read(x)));
			return c;
		}
	}
}
