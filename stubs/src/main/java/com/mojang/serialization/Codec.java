// Stand-in for DataFixerUpper's Codec: decodes and encodes values through DynamicOps' plain Java values.
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public record Codec<A>(Function<Object, DataResult<A>> read, Function<A, DataResult<Object>> write) {
	public static final Codec<String> STRING = plain(String.class, "string");
	public static final Codec<Boolean> BOOL = plain(Boolean.class, "boolean");
	public static final Codec<Integer> INT = plain(Number.class, "number").xmap(Number::intValue, i -> i);
	public static final Codec<Double> DOUBLE = plain(Number.class, "number").xmap(Number::doubleValue, d -> d);

	private static <A> Codec<A> plain(Class<A> type, String what) {
		return new Codec<>(o -> type.isInstance(o) ? DataResult.success(type.cast(o)) : DataResult.error(() -> "Not a " + what + ": " + o), DataResult::success);
	}

	private static <T> DataResult<T> done(List<String> errors, T value) {
		return errors.isEmpty() ? DataResult.success(value) : DataResult.error(() -> String.join("; ", errors), value);
	}

	public static <L, R> Codec<Either<L, R>> either(Codec<L> left, Codec<R> right) {
		return new Codec<>(o -> {
			DataResult<L> l = left.read.apply(o);
			if (l.isSuccess()) return l.map(Either::left);
			DataResult<R> r = right.read.apply(o);
			return r.isSuccess() ? r.map(Either::right) : DataResult.error(() -> "Neither: " + l.error().get().message() + "; " + r.error().get().message());
		}, e -> e.map(left.write, right.write));
	}

	public static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keys, Codec<V> values) {
		return new Codec<>(o -> {
			if (!(o instanceof Map<?, ?> m)) return DataResult.error(() -> "Not a map: " + o);
			Map<K, V> out = new LinkedHashMap<>();
			List<String> errors = new ArrayList<>();
			m.forEach((k, v) -> keys.read.apply(k).resultOrPartial(errors::add)
					.ifPresent(key -> values.read.apply(v).mapError(e -> k + ": " + e).resultOrPartial(errors::add).ifPresent(val -> out.put(key, val))));
			return done(errors, out);
		}, m -> {
			Map<String, Object> out = new LinkedHashMap<>();
			for (Map.Entry<K, V> e : m.entrySet()) {
				DataResult<Object> k = keys.write.apply(e.getKey()), v = values.write.apply(e.getValue());
				if (!k.isSuccess()) return k;
				if (!v.isSuccess()) return v;
				out.put(String.valueOf(k.getOrThrow()), v.getOrThrow());
			}
			return DataResult.success(out);
		});
	}

	public Codec<List<A>> listOf() {
		return new Codec<>(o -> {
			if (!(o instanceof List<?> l)) return DataResult.error(() -> "Not a list: " + o);
			List<A> out = new ArrayList<>();
			List<String> errors = new ArrayList<>();
			l.forEach(e -> read.apply(e).resultOrPartial(errors::add).ifPresent(out::add));
			return done(errors, out);
		}, l -> {
			List<Object> out = new ArrayList<>();
			for (A a : l) {
				DataResult<Object> r = write.apply(a);
				if (!r.isSuccess()) return r;
				out.add(r.getOrThrow());
			}
			return DataResult.success(out);
		});
	}

	public <B> Codec<B> comapFlatMap(Function<? super A, ? extends DataResult<B>> to, Function<? super B, ? extends A> from) {
		return new Codec<>(o -> read.apply(o).flatMap(to), b -> write.apply(from.apply(b)));
	}

	public <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
		return new Codec<>(o -> read.apply(o).map(to), b -> write.apply(from.apply(b)));
	}

	public MapCodec<A> fieldOf(String name) {
		return new MapCodec<>(m -> m.containsKey(name) ? read.apply(m.get(name)).mapError(e -> name + ": " + e)
				: DataResult.error(() -> "No key " + name + " in MapLike[" + m + "]"), a -> write.apply(a).map(v -> Map.of(name, v)));
	}

	public MapCodec<Optional<A>> optionalFieldOf(String name) {
		return new MapCodec<>(m -> m.containsKey(name) ? read.apply(m.get(name)).mapError(e -> name + ": " + e).map(Optional::of)
				: DataResult.success(Optional.empty()), a -> a.isEmpty() ? DataResult.success(Map.of()) : write.apply(a.get()).map(v -> Map.of(name, v)));
	}

	public MapCodec<A> optionalFieldOf(String name, A fallback) {
		MapCodec<Optional<A>> field = optionalFieldOf(name);
		// Always writes the field, unlike DataFixerUpper, which omits it when it equals the
		// fallback.
		return new MapCodec<>(m -> field.read().apply(m).map(o -> o.orElse(fallback)), a -> field.write().apply(Optional.of(a)));
	}

	public <T> DataResult<A> parse(DynamicOps<T> ops, T in) { return read.apply(ops.toPlain(in)); }

}
