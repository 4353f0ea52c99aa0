// Stand-in for Minecraft's MerchantMenu: two payment slots and a result slot that completes the selected trade.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantMenu extends AbstractContainerMenu {
	private final AbstractVillager trader;
	private final SimpleContainer trade = new SimpleContainer(3);
	private int selected;
	private MerchantOffer active;

	public MerchantMenu(int containerId, Inventory inventory, AbstractVillager trader) {
		super(containerId);
		this.trader = trader;
		addSlot(new Slot(trade, 0));
		addSlot(new Slot(trade, 1));
		addSlot(new Slot(trade, 2) {
			@Override public boolean mayPlace(ItemStack stack) { return false; }
			@Override public void onTake(Player player, ItemStack taken) { completeTrade(player); }
		});
		addPlayerSlots(inventory);
	}

	public MerchantOffers getOffers() { return trader.getOffers(); }
	public AbstractVillager getTrader() { return trader; }

	/** Selects a trade and moves its cost from the player's inventory into the payment slot. */
	public void tryMoveItems(int offer) {
		selected = offer;
		ItemStack cost = getOffers().get(offer).getCostA();
		// Fills only slot 0 with the first cost and leaves slot 1 untouched, while Minecraft first
		// returns both payment slots to the inventory and also fills the second cost.
		for (int i = 3; i < slots.size() && getSlot(0).getItem().getCount() < cost.getCount(); i++) {
			ItemStack stack = getSlot(i).getItem();
			if (!stack.is(cost.getItem())) continue;
			ItemStack pay = getSlot(0).getItem();
			int moved = Math.min(stack.getCount(), cost.getCount() - pay.getCount());
			if (pay.isEmpty()) getSlot(0).set(stack.copyWithCount(moved)); else pay.grow(moved);
			stack.shrink(moved);
		}
		slotsChanged(trade);
	}

	/** Shows the selected trade's result when the payment covers its current price. */
	@Override
	public void slotsChanged(net.minecraft.world.Container container) {
		MerchantOffer offer = selected < getOffers().size() ? getOffers().get(selected) : null;
		ItemStack pay = trade.getItem(0);
		// Only the first payment slot is checked against the first cost, while Minecraft also
		// matches the second slot against the second cost.
		boolean paid = offer != null && !offer.isOutOfStock() && pay.is(offer.getCostA().getItem()) && pay.getCount() >= offer.getCostA().getCount();
		active = paid ? offer : null;
		trade.setItem(2, paid ? offer.getResult().copy() : ItemStack.EMPTY);
	}

	private void completeTrade(Player player) {
		if (active == null) return;
		trade.getItem(0).shrink(active.getCostA().getCount());
		if (trade.getItem(0).isEmpty()) trade.setItem(0, ItemStack.EMPTY);
		active.increaseUses();
		trader.notifyTrade(player, active);
		slotsChanged(trade);
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		if (index != 2) return quickMove(index, 3, 2);
		Slot result = slots.get(2);
		if (result.getItem().isEmpty()) return ItemStack.EMPTY;
		ItemStack taken = result.remove(result.getItem().getCount()), before = taken.copy();
		result.onTake(player, taken);
		player.getInventory().add(taken);
		return before;
	}

	@Override
	public void removed(Player player) {
		super.removed(player);
		for (int i = 0; i < 2; i++) if (!trade.getItem(i).isEmpty()) player.getInventory().add(trade.getItem(i));
		trader.setTradingPlayer(null);
	}
}
