// Stand-in for NeoForge's AttachmentType: data attached to entities, saved with them when serializable.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

import net.neoforged.neoforge.common.util.INBTSerializable;

public final class AttachmentType<T> {
	private final Supplier<T> defaultValue;
	private final boolean serializable, copyOnDeath;

	private AttachmentType(Supplier<T> defaultValue, boolean serializable, boolean copyOnDeath) {
		this.defaultValue = defaultValue; this.serializable = serializable; this.copyOnDeath = copyOnDeath;
	}
	public T create() { return defaultValue.get(); }
	public boolean isSerializable() { return serializable; }

	public static <S extends INBTSerializable<?>> Builder<S> serializable(Supplier<S> defaultValue) { return new Builder<>(defaultValue); }

	public static final class Builder<T> {
		private final Supplier<T> defaultValue;
		private boolean copyOnDeath;
		private Builder(Supplier<T> defaultValue) { this.defaultValue = defaultValue; }
		/**
		 * The flag is kept but nothing here acts on it; NeoForge copies such data to the respawned
		 * player.
		 */
		public Builder<T> copyOnDeath() { copyOnDeath = true; return this; }
		public AttachmentType<T> build() { return new AttachmentType<>(defaultValue, true, copyOnDeath); }
	}
}
