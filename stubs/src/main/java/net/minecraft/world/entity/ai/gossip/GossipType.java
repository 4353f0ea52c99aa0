// Stand-in for Minecraft's GossipType: what villagers say about a player, with its weight and cap.
package net.minecraft.world.entity.ai.gossip;

public enum GossipType {
	MAJOR_NEGATIVE(-5, 100), MINOR_NEGATIVE(-1, 200), MINOR_POSITIVE(1, 200), MAJOR_POSITIVE(5, 100), TRADING(1, 25);

	public final int weight, max;
	GossipType(int weight, int max) { this.weight = weight; this.max = max; }
}
