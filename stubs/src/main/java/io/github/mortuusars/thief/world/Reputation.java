// Stand-in for Thief's Reputation: a villager's opinion of a player, from its gossip, and whether it still trades.
package io.github.mortuusars.thief.world;

import io.github.mortuusars.thief.Config;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

public enum Reputation {
	HATED(Integer.MIN_VALUE, ChatFormatting.RED), DISLIKED(-100, ChatFormatting.GOLD), NEUTRAL(-30, ChatFormatting.GRAY),
	LIKED(30, ChatFormatting.GREEN), ADMIRED(100, ChatFormatting.YELLOW);

	private final int from;
	private final ChatFormatting color;
	Reputation(int from, ChatFormatting color) { this.from = from; this.color = color; }

	public static Reputation fromValue(Villager villager, Player player) {
		int value = villager.getPlayerReputation(player);
		Reputation found = HATED;
		for (Reputation r : values()) if (value >= r.from) found = r;
		return found;
	}
	public boolean canTrade() { return ordinal() >= Config.Server.TRADE_REPUTATION_THRESHOLD.get().ordinal(); }
	public Component getLocalizedNameWithColor() { return Component.literal(name().charAt(0) + name().substring(1).toLowerCase()).withStyle(color); }
}
