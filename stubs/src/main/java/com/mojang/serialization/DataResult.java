// Stand-in for DataFixerUpper's DataResult: a decoded value, or an error message with an optional partial value.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

public final class DataResult<R> {
	private final R value;
	private final String msg;

	private DataResult(R value, String msg) { this.value = value; this.msg = msg; }

	public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }
	/**
	 * Calls the message supplier at once, unlike DataFixerUpper, which keeps it until the message
	 * is read.
	 */
	public static <R> DataResult<R> error(Supplier<String> msg) { return new DataResult<>(null, msg.get()); }
	public static <R> DataResult<R> error(Supplier<String> msg, R partial) { return new DataResult<>(partial, msg.get()); }

	public Optional<R> result() { return msg == null ? Optional.ofNullable(value) : Optional.empty(); }
	public Optional<R> resultOrPartial(Consumer<String> onError) {
		if (msg != null) onError.accept(msg);
		return Optional.ofNullable(value);
	}
	public boolean isSuccess() { return msg == null; }
	public Optional<Error> error() { return msg == null ? Optional.empty() : Optional.of(new Error(msg)); }
	public R getOrThrow() {
		if (msg != null) throw new IllegalStateException(msg);
		return value;
	}
	public <T> DataResult<T> map(Function<? super R, ? extends T> f) { return new DataResult<>(value == null ? null : f.apply(value), msg); }
	public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) {
		if (value == null) return new DataResult<>(null, msg);
		DataResult<T> r = f.apply(value);
		return msg == null ? r : new DataResult<>(r.value, r.msg == null ? msg : msg + "; " + r.msg);
	}
	public DataResult<R> mapError(UnaryOperator<String> f) { return msg == null ? this : new DataResult<>(value, f.apply(msg)); }

	public record Error(String message) {}
}
