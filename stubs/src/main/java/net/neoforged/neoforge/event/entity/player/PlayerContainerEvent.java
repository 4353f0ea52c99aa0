// Stand-in for NeoForge's PlayerContainerEvent: a player opened or closed a menu.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class PlayerContainerEvent extends PlayerEvent {
	private final AbstractContainerMenu container;

	protected PlayerContainerEvent(Player player, AbstractContainerMenu container) { super(player); this.container = container; }
	public AbstractContainerMenu getContainer() { return container; }

	public static class Open extends PlayerContainerEvent { public Open(Player p, AbstractContainerMenu c) { super(p, c); } }
	public static class Close extends PlayerContainerEvent { public Close(Player p, AbstractContainerMenu c) { super(p, c); } }
}
