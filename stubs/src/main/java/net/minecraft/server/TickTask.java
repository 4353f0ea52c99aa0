// Stand-in for Minecraft's TickTask: work queued on the server, run at the start of a later tick.
package net.minecraft.server;

public record TickTask(int getTick, Runnable runnable) implements Runnable {
	@Override public void run() { runnable.run(); }
}
