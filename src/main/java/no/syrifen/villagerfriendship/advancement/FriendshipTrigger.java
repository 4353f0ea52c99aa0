/*
 * Defines an advancement criterion that game code fires with an action, a reaction and a heart
 * count. Each advancement condition is decoded from JSON by the record codec and passes only when
 * its optional action and reaction equal the fired ones and the hearts reach its minimum.
 */
package no.syrifen.villagerfriendship.advancement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.EntityPredicate;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.server.level.ServerPlayer;

/**
 * Advancement trigger for friendship interactions. Can filter on the action, the reaction and a
 * minimum number of hearts.
 */
public final class FriendshipTrigger extends SimpleCriterionTrigger<FriendshipTrigger.Instance> {
	@Override
	public Codec<Instance> codec() {
		return Instance.CODEC;
	}

	/**
	 * Tests each of this player's listening conditions against the same three values; the parent
	 * class grants those that match.
	 */
	public void trigger(ServerPlayer player, String action, String reaction, int hearts) {
		trigger(player, instance -> instance.matches(action, reaction, hearts));
	}

	public record Instance(Optional<ContextAwarePredicate> player, Optional<String> action, Optional<String> reaction, int minHearts)
			implements SimpleCriterionTrigger.SimpleInstance {
		public static final Codec<Instance> CODEC = RecordCodecBuilder.create(i -> i.group(
				EntityPredicate.ADVANCEMENT_CODEC.optionalFieldOf("player").forGetter(Instance::player),
				Codec.STRING.optionalFieldOf("action").forGetter(Instance::action),
				Codec.STRING.optionalFieldOf("reaction").forGetter(Instance::reaction),
				Codec.INT.optionalFieldOf("min_hearts", 0).forGetter(Instance::minHearts)).apply(i, Instance::new));

		/**
		 * An absent action or reaction accepts any value, and min_hearts defaults to 0. So with
		 * hearts 3, a condition with min_hearts 5 fails while one with no fields passes.
		 */
		boolean matches(String action, String reaction, int hearts) {
			return this.action.map(a -> a.equals(action)).orElse(true)
					&& this.reaction.map(r -> r.equals(reaction)).orElse(true)
					&& hearts >= this.minHearts;
		}
	}
}
