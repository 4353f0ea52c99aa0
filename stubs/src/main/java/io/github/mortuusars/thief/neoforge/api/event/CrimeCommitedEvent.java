// Stand-in for Thief's CrimeCommitedEvent: a crime was committed, with who saw it.
package io.github.mortuusars.thief.neoforge.api.event;

import io.github.mortuusars.thief.world.Crime;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;

public class CrimeCommitedEvent extends Event {
	public final LivingEntity criminal;
	public final Crime crime;
	public final List<LivingEntity> witnesses;

	public CrimeCommitedEvent(LivingEntity criminal, Crime crime, List<LivingEntity> witnesses) { this.criminal = criminal; this.crime = crime; this.witnesses = witnesses; }
}
