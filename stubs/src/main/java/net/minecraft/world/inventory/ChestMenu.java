// Stand-in for Minecraft's ChestMenu: a container's slots above the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike Minecraft's ChestMenu, which calls container.startOpen here, this stub never tells the
 * container it was opened.
 */
public class ChestMenu extends AbstractContainerMenu {
	private final int size;

	public ChestMenu(int containerId, Inventory inventory, Container container) {
		super(containerId);
		size = container.getContainerSize();
		for (int i = 0; i < size; i++) addSlot(new Slot(container, i));
		addPlayerSlots(inventory);
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) { return quickMove(index, size, size); }
}
