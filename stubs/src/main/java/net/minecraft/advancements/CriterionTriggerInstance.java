// Stand-in for Minecraft's CriterionTriggerInstance: one criterion's conditions.
package net.minecraft.advancements;

public interface CriterionTriggerInstance {}
