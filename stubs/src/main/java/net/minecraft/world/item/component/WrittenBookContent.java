// Stand-in for Minecraft's WrittenBookContent: a signed book.
package net.minecraft.world.item.component;

import java.util.List;

public record WrittenBookContent(String title, String author, List<String> pages) {}
