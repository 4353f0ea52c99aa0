// Stand-in for Thief's Config: its server settings, built with NeoForge's config builder and settable.
package io.github.mortuusars.thief;

import io.github.mortuusars.thief.world.Crime;
import io.github.mortuusars.thief.world.Reputation;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class Config {
	private Config() {}

	public static final class Server {
		private Server() {}

		private static final ModConfigSpec.Builder B = new ModConfigSpec.Builder();
		/** When true, a Hero of the Village's acts are not crimes. */
		public static final ModConfigSpec.BooleanValue HERO_OF_THE_VILLAGE_CAN_COMMIT_CRIMES = B.define("heroOfTheVillageCanCommitCrimes", true);
		public static final ModConfigSpec.BooleanValue CRIME_ONLY_IN_PROTECTED_STRUCTURE = B.define("crimeOnlyInProtectedStructure", true);
		public static final ModConfigSpec.BooleanValue CRIME_FOR_BREAKING_PROTECTED_BLOCKS = B.define("crimeForBreakingProtectedBlocks", true);
		public static final ModConfigSpec.BooleanValue CRIME_FOR_INTERACTING_WITH_PROTECTED_BLOCKS = B.define("crimeForInteractingWithProtectedBlocks", true);
		public static final ModConfigSpec.EnumValue<Crime.Choice> CRIME_FOR_SLEEPING_IN_VILLAGERS_BED = B.defineEnum("crimeForSleepingInVillagersBed", Crime.Choice.LIGHT);
		public static final ModConfigSpec.EnumValue<Reputation> TRADE_REPUTATION_THRESHOLD = B.defineEnum("tradeReputationThreshold", Reputation.NEUTRAL);
		public static final ModConfigSpec SPEC = B.build();
	}
}
