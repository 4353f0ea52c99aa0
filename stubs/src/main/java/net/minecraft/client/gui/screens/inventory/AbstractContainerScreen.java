// Stand-in for Minecraft's AbstractContainerScreen: a centred window over a container menu; closing it closes the menu.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
	protected final T menu;
	protected int imageWidth = 176, imageHeight = 166, leftPos, topPos;

	protected AbstractContainerScreen(T menu, Component title) { super(title); this.menu = menu; }

	@Override protected void init() { leftPos = (width - imageWidth) / 2; topPos = (height - imageHeight) / 2; }

	public int getGuiLeft() { return leftPos; }
	public int getGuiTop() { return topPos; }

	/** The inventory key closes it too. */
	@Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		if (!minecraft.options.keyInventory.matches(keyCode, scanCode)) return super.keyPressed(keyCode, scanCode, modifiers);
		onClose();
		return true;
	}

	/** Closes the menu on the server side, which closes this screen. */
	@Override public void onClose() {
		if (minecraft.serverPlayer != null) minecraft.serverPlayer.closeContainer();
		if (minecraft.screen == this) super.onClose();
	}
}
