// Stand-in for Minecraft's CriterionTrigger: a trigger type that players' unfinished criteria listen to.
package net.minecraft.advancements;

import com.mojang.serialization.Codec;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.PlayerAdvancements;

/**
 * Names the advancement by id, where Minecraft's Listener holds an AdvancementHolder.
 */
public interface CriterionTrigger<T extends CriterionTriggerInstance> {
	Codec<T> codec();
	void addPlayerListener(PlayerAdvancements advancements, Listener<T> listener);
	void removePlayerListeners(PlayerAdvancements advancements);

	record Listener<T extends CriterionTriggerInstance>(T trigger, ResourceLocation advancement, String criterion) {
		public void run(PlayerAdvancements advancements) { advancements.award(advancement, criterion); }
	}
}
