// Stand-in for NeoForge's ModConfigSpec: builds typed config values and loads/corrects/writes them as TOML.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import net.neoforged.fml.config.IConfigSpec;

/**
 * Values live in memory and the file is read and written by its own small TOML reader, in place of
 * NeoForge's NightConfig-backed config.
 */
public class ModConfigSpec implements IConfigSpec {
	private static final Object BAD = new Object();
	private final List<ConfigValue<?>> values;
	private final Map<String, String[]> sections;

	private ModConfigSpec(List<ConfigValue<?>> values, Map<String, String[]> sections) { this.values = values; this.sections = sections; }

	/** Reads the file (writing defaults if absent); wrong, out-of-range or missing values get their default and the file is rewritten. */
	public void load(Path file) {
		try {
			boolean fix = !Files.exists(file);
			Map<String, Object> read = fix ? Map.of() : new Toml(Files.readString(file)).out;
			for (ConfigValue<?> v : values) fix |= !v.load(read.get(v.path));
			if (fix) {
				if (file.getParent() != null) Files.createDirectories(file.getParent());
				Files.writeString(file, write());
			}
		} catch (IOException e) { throw new UncheckedIOException(e); }
	}

	private String write() {
		Map<String, List<ConfigValue<?>>> groups = new LinkedHashMap<>();
		groups.put("", new ArrayList<>());
		sections.keySet().forEach(s -> groups.put(s, new ArrayList<>()));
		for (ConfigValue<?> v : values) groups.get(v.path.substring(0, Math.max(0, v.path.lastIndexOf('.')))).add(v);
		StringBuilder b = new StringBuilder();
		groups.forEach((g, vs) -> {
			if (!g.isEmpty()) { comment(b, sections.get(g), null); b.append('[').append(g).append("]\n"); }
			for (ConfigValue<?> v : vs) {
				comment(b, v.comment, v.info);
				b.append(v.path.substring(v.path.lastIndexOf('.') + 1)).append(" = ").append(toml(v.get())).append('\n');
			}
			if (!g.isEmpty() || !vs.isEmpty()) b.append('\n');
		});
		return b.toString();
	}

	private static void comment(StringBuilder b, String[] c, String info) {
		if (c.length > 0) for (String l : String.join("\n", c).split("\n")) b.append("# ").append(l).append('\n');
		if (info != null) b.append('#').append(info).append('\n');
	}

	private static String toml(Object o) {
		if (o instanceof List<?> l) return l.stream().map(ModConfigSpec::toml).collect(Collectors.joining(", ", "[", "]"));
		if (o instanceof String || o instanceof Enum<?>) return '"' + (o instanceof Enum<?> e ? e.name() : (String) o).replace("\\", "\\\\").replace("\"", "\\\"") + '"';
		return String.valueOf(o);
	}

	/** Reader for a small TOML subset: comments, [tables], key = string/integer/decimal/boolean/array. */
	private static final class Toml {
		final String s; final Map<String, Object> out = new HashMap<>(); int i;

		Toml(String s) {
			this.s = s;
			String table = "";
			while (skip(true) < s.length()) {
				boolean header = s.charAt(i) == '[';
				int e = s.indexOf(header ? ']' : '=', i), nl = s.indexOf('\n', i);
				// A line without = or ] is skipped silently, where a full TOML reader fails on it.
				if (e < 0 || nl >= 0 && nl < e) { i = nl < 0 ? s.length() : nl; continue; }
				String name = s.substring(header ? i + 1 : i, e).trim();
				i = e + 1;
				if (header) table = name.isEmpty() ? "" : name + ".";
				else out.put(table + name, value());
			}
		}

		int skip(boolean nl) {
			for (char c; i < s.length(); i++) {
				if ((c = s.charAt(i)) == '#') while (i + 1 < s.length() && s.charAt(i + 1) != '\n') i++;
				else if (c != ' ' && c != '\t' && c != '\r' && !(nl && c == '\n')) break;
			}
			return i;
		}

		Object value() {
			if (skip(false) >= s.length()) return BAD;
			char c = s.charAt(i);
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				for (i++; skip(true) < s.length() && s.charAt(i) != ']'; ) {
					l.add(value());
					if (skip(true) < s.length() && s.charAt(i) == ',') i++;
				}
				i++;
				return l;
			}
			if (c == '"' || c == '\'') {
				StringBuilder b = new StringBuilder();
				for (char q = c; ++i < s.length() && (c = s.charAt(i)) != q; b.append(c))
					if (q == '"' && c == '\\' && ++i < s.length()) c = switch (s.charAt(i)) { case 'n' -> '\n'; case 't' -> '\t'; default -> s.charAt(i); };
				i++;
				return b.toString();
			}
			int st = i;
			while (i < s.length() && " \t\r\n,]#".indexOf(s.charAt(i)) < 0) i++;
			String t = s.substring(st, i).replace("_", "");
			if (t.equals("true") || t.equals("false")) return Boolean.valueOf(t);
			try { return Long.valueOf(t); } catch (NumberFormatException e) {}
			try { return Double.valueOf(t); } catch (NumberFormatException e) { return BAD; }
		}
	}

	public static class Builder {
		private final List<ConfigValue<?>> values = new ArrayList<>();
		private final Map<String, String[]> sections = new LinkedHashMap<>();
		private final List<String> path = new ArrayList<>();
		private String[] comment = {};

		public Builder comment(String... comment) { this.comment = comment; return this; }

		public Builder push(String name) {
			String p = key(name), c[] = take();
			if (c.length > 0 || !sections.containsKey(p)) sections.put(p, c);
			path.add(name);
			return this;
		}

		public Builder pop() { path.removeLast(); return this; }

		public BooleanValue define(String key, boolean def) {
			return add(new BooleanValue(key(key), def, take(), o -> o instanceof Boolean b ? b : null, null));
		}

		public IntValue defineInRange(String key, int def, int min, int max) {
			return add(new IntValue(key(key), def, take(), o -> o instanceof Long l && l >= min && l <= max ? l.intValue() : null, "Range: " + min + " ~ " + max));
		}

		public DoubleValue defineInRange(String key, double def, double min, double max) {
			return add(new DoubleValue(key(key), def, take(), o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null, "Range: " + min + " ~ " + max));
		}

		/**
		 * Only the exact constant name matches here, whereas NeoForge's default enum lookup
		 * ignores case.
		 */
		public <E extends Enum<E>> EnumValue<E> defineEnum(String key, E def) {
			E[] all = def.getDeclaringClass().getEnumConstants();
			return add(new EnumValue<>(key(key), def, take(), o -> Arrays.stream(all).filter(e -> e.name().equals(o)).findFirst().orElse(null),
					"Allowed Values: " + Arrays.stream(all).map(Enum::name).collect(Collectors.joining(", "))));
		}

		@SuppressWarnings("unchecked")
		public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String key, List<? extends T> def, Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
			// newElementSupplier is ignored here; NeoForge keeps it for adding entries in its
			// config screen.
			return add(new ConfigValue<>(key(key), def, take(), o -> o instanceof List<?> l && l.stream().allMatch(elementValidator) ? (List<? extends T>) List.copyOf(l) : null, null));
		}

		public ModConfigSpec build() { return new ModConfigSpec(List.copyOf(values), sections); }

		private String key(String k) { return path.isEmpty() ? k : String.join(".", path) + "." + k; }
		private String[] take() { String[] c = comment; comment = new String[0]; return c; }
		private <V extends ConfigValue<?>> V add(V v) { values.add(v); return v; }
	}

	public static class ConfigValue<T> {
		final String path, info;
		final String[] comment;
		private final T def;
		private final Function<Object, T> check;
		private T value;

		ConfigValue(String path, T def, String[] comment, Function<Object, T> check, String info) {
			this.path = path; this.def = def; this.comment = comment; this.check = check; this.info = info;
		}

		/**
		 * Gives the default before any load, where NeoForge throws because the config is not
		 * loaded yet.
		 */
		public T get() { return value != null ? value : def; }
		/**
		 * Changes only the value held in memory; NeoForge writes it into the loaded config for
		 * saving.
		 */
		public void set(T value) { this.value = value; }
		public List<String> getPath() { return List.of(path.split("\\.")); }

		boolean load(Object raw) { T t = raw == null ? null : check.apply(raw); value = t == null ? def : t; return t != null; }
	}

	public static class BooleanValue extends ConfigValue<Boolean> {
		BooleanValue(String p, Boolean d, String[] c, Function<Object, Boolean> f, String i) { super(p, d, c, f, i); }
	}

	public static class IntValue extends ConfigValue<Integer> {
		IntValue(String p, Integer d, String[] c, Function<Object, Integer> f, String i) { super(p, d, c, f, i); }
	}

	public static class DoubleValue extends ConfigValue<Double> {
		DoubleValue(String p, Double d, String[] c, Function<Object, Double> f, String i) { super(p, d, c, f, i); }
	}

	public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
		EnumValue(String p, E d, String[] c, Function<Object, E> f, String i) { super(p, d, c, f, i); }
	}
}
