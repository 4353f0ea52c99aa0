// Stand-in for Minecraft's MerchantScreen: the trade window listing the offers with their current costs; clicking one selects it.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;

public class MerchantScreen extends AbstractContainerScreen<MerchantMenu> {
	public MerchantScreen(MerchantMenu menu, Component title) { super(menu, title); imageWidth = 276; imageHeight = 166; }

	@Override public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		super.renderBackground(g, mouseX, mouseY, partialTick);
		g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF000000);
		g.fill(leftPos + 1, topPos + 1, leftPos + imageWidth - 1, topPos + imageHeight - 1, 0xFFC6C6C6);
		g.drawString(font, title, leftPos + 8, topPos + 6, 0xFF404040, false);
		// Every offer gets a row, with no scrolling; Minecraft shows seven at a time.
		for (int i = 0; i < menu.getOffers().size(); i++) {
			MerchantOffer offer = menu.getOffers().get(i);
			int y = topPos + 18 + i * 20;
			g.fill(leftPos + 4, y, leftPos + 204, y + 18, offer.isOutOfStock() ? 0xFF8B8B8B : 0xFF6F6F6F);
			g.drawString(font, text(offer.getCostA()) + " -> " + text(offer.getResult()), leftPos + 8, y + 5, 0xFFFFFFFF, true);
		}
	}

	private static String text(ItemStack stack) { return stack.getCount() + " " + stack.getHoverName().getString(); }

	@Override public boolean mouseClicked(double x, double y, int button) {
		int i = (int) Math.floor((y - topPos - 18) / 20);
		if (button != 0 || x < leftPos + 4 || x >= leftPos + 204 || y < topPos + 18 || i >= menu.getOffers().size() || y >= topPos + 36 + i * 20)
			return super.mouseClicked(x, y, button);
		// Moves the items straight on the menu; Minecraft also sends the selection to the server.
		menu.tryMoveItems(i);
		return true;
	}
}
