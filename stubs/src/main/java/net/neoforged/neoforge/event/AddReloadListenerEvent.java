// Stand-in for NeoForge's AddReloadListenerEvent: mods add data reload listeners.
package net.neoforged.neoforge.event;

import java.util.List;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;

public class AddReloadListenerEvent extends Event {
	private final List<PreparableReloadListener> listeners;

	public AddReloadListenerEvent(List<PreparableReloadListener> listeners) { this.listeners = listeners; }
	public void addListener(PreparableReloadListener listener) { listeners.add(listener); }
}
