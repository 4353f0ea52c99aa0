// Stand-in for DataFixerUpper's RecordCodecBuilder: a codec for a record from its fields' map codecs and getters.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

@SuppressWarnings("unchecked")
public record RecordCodecBuilder<O, A>(MapCodec<A> field, Function<O, A> getter) {
	public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) { return builder.apply(new Instance<>()); }

	private DataResult<Map<String, Object>> encode(O o) { return field.write().apply(getter.apply(o)); }

	public interface F3<A, B, C, R> { R apply(A a, B b, C c); }
	public interface F4<A, B, C, D, R> { R apply(A a, B b, C c, D d); }
	public interface F5<A, B, C, D, E, R> { R apply(A a, B b, C c, D d, E e); }
	public interface F6<A, B, C, D, E, F, R> { R apply(A a, B b, C c, D d, E e, F f); }
	public interface F7<A, B, C, D, E, F, G, R> { R apply(A a, B b, C c, D d, E e, F f, G g); }
	public interface F8<A, B, C, D, E, F, G, H, R> { R apply(A a, B b, C c, D d, E e, F f, G g, H h); }

	/** The fields of a record, applied to its constructor: decodes every field and joins their errors. */
	public record Group<O, F>(BiFunction<F, Object[], O> call, RecordCodecBuilder<O, ?>... fields) {
		public Codec<O> apply(Instance<O> instance, F ctor) {
			return new MapCodec<O>(m -> {
				Object[] v = new Object[fields.length];
				List<String> errors = new ArrayList<>();
				int found = 0;
				for (int i = 0; i < v.length; i++) if ((v[i] = fields[i].field.read().apply(m).resultOrPartial(errors::add).orElse(null)) != null) found++;
				O o = found == v.length ? call.apply(ctor, v) : null;
				return errors.isEmpty() ? DataResult.success(o) : DataResult.error(() -> String.join("; ", errors), o);
			}, o -> {
				Map<String, Object> out = new LinkedHashMap<>();
				for (RecordCodecBuilder<O, ?> f : fields) {
					DataResult<Map<String, Object>> r = f.encode(o);
					if (!r.isSuccess()) return r;
					out.putAll(r.getOrThrow());
				}
				return DataResult.success(out);
			}).codec();
		}
	}

	/**
	 * Groups of one to eight fields only, unlike DataFixerUpper, whose Instance offers up to
	 * sixteen.
	 */
	public static final class Instance<O> {
		private Instance() {}

		public <A> Group<O, Function<A, O>> group(RecordCodecBuilder<O, A> a) { return new Group<>((f, v) -> f.apply((A) v[0]), a); }
		public <A, B> Group<O, BiFunction<A, B, O>> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) {
			return new Group<>((f, v) -> f.apply((A) v[0], (B) v[1]), a, b);
		}
		public <A, B, C> Group<O, F3<A, B, C, O>> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) {
			return new Group<>((f, v) -> f.apply((A) v[0], (B) v[1], (C) v[2]), a, b, c);
		}
		public <A, B, C, D> Group<O, F4<A, B, C, D, O>> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c,
				RecordCodecBuilder<O, D> d) {
			return new Group<>((f, v) -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3]), a, b, c, d);
		}
		public <A, B, C, D, E> Group<O, F5<A, B, C, D, E, O>> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c,
				RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e) {
			return new Group<>((f, v) -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4]), a, b, c, d, e);
		}
		public <A, B, C, D, E, F> Group<O, F6<A, B, C, D, E, F, O>> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c,
				RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f6) {
			return new Group<>((f, v) -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5]), a, b, c, d, e, f6);
		}
		public <A, B, C, D, E, F, G> Group<O, F7<A, B, C, D, E, F, G, O>> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b,
				RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f6, RecordCodecBuilder<O, G> g) {
			return new Group<>((f, v) -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5], (G) v[6]), a, b, c, d, e, f6, g);
		}
		public <A, B, C, D, E, F, G, H> Group<O, F8<A, B, C, D, E, F, G, H, O>> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b,
				RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f6, RecordCodecBuilder<O, G> g,
				RecordCodecBuilder<O, H> h) {
			return new Group<>((f, v) -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5], (G) v[6], (H) v[7]), a, b, c, d, e, f6, g, h);
		}
	}
}
