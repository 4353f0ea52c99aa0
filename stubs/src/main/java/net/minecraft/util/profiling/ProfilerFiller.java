// Stand-in for Minecraft's ProfilerFiller: a profiler that records nothing here.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
	ProfilerFiller EMPTY = new ProfilerFiller() {};
}
