// Stand-in for DataFixerUpper's MapCodec: decodes and encodes a value from some keys of a map.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Map;
import java.util.function.Function;

public record MapCodec<A>(Function<Map<String, Object>, DataResult<A>> read, Function<A, DataResult<Map<String, Object>>> write) {
	public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return new RecordCodecBuilder<>(this, getter); }

	@SuppressWarnings("unchecked")
	public Codec<A> codec() {
		return new Codec<>(o -> o instanceof Map<?, ?> m ? read.apply((Map<String, Object>) m) : DataResult.error(() -> "Not a map: " + o),
				a -> write.apply(a).map(m -> m));
	}
}
