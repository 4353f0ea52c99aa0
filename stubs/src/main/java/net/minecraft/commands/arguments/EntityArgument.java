// Stand-in for Minecraft's EntityArgument: entity selectors (@p, @s, @e[type=,limit=,sort=,name=]), player names and UUIDs.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
	private static final SimpleCommandExceptionType NOT_SINGLE = new SimpleCommandExceptionType(Component.literal("Only one entity is allowed, but the provided selector allows more than one"));
	private static final SimpleCommandExceptionType NOT_PLAYER = new SimpleCommandExceptionType(Component.literal("Only players may be affected by this command, but the provided selector includes entities"));
	private static final SimpleCommandExceptionType NO_ENTITY = new SimpleCommandExceptionType(Component.literal("No entity was found"));
	private static final SimpleCommandExceptionType NO_PLAYER = new SimpleCommandExceptionType(Component.literal("No player was found"));
	private static final DynamicCommandExceptionType UNKNOWN = new DynamicCommandExceptionType(o -> Component.literal("Unknown option '" + o + "'"));

	private final boolean playersOnly;

	private EntityArgument(boolean playersOnly) { this.playersOnly = playersOnly; }
	public static EntityArgument entity() { return new EntityArgument(false); }
	public static EntityArgument player() { return new EntityArgument(true); }

	/** A parsed selector: which entities it matches, how many, in which order. */
	public record Selector(String name, UUID uuid, boolean self, boolean players, Predicate<Entity> filter, int limit, String sort) {
		List<Entity> find(CommandSourceStack source) {
			List<Entity> found = new ArrayList<>();
			if (self) { if (source.getEntity() != null) found.add(source.getEntity()); return found; }
			for (ServerLevel level : source.getServer().getAllLevels())
				for (Entity e : level.getEntities())
					if ((!players || e instanceof ServerPlayer) && (name == null || e.getName().getString().equals(name)) && (uuid == null || e.getUUID().equals(uuid)) && filter.test(e)) found.add(e);
			Comparator<Entity> near = Comparator.comparingDouble(e -> e.distanceToSqr(source.getPosition()));
			// Any sort value other than nearest or furthest keeps the scan order in this stub,
			// while Minecraft rejects unknown sort names and also accepts random.
			if (sort.equals("nearest")) found.sort(near); else if (sort.equals("furthest")) found.sort(near.reversed());
			return found.subList(0, Math.min(limit, found.size()));
		}
	}

	@Override
	public Selector parse(StringReader reader) throws CommandSyntaxException {
		int start = reader.getCursor();
		if (!reader.canRead() || reader.peek() != '@') {
			String word = reader.readUnquotedString();
			try { return new Selector(null, UUID.fromString(word), false, false, e -> true, 1, "arbitrary"); }
			catch (IllegalArgumentException notUuid) { return new Selector(word, null, false, true, e -> true, 1, "arbitrary"); }
		}
		reader.skip();
		char kind = reader.canRead() ? reader.read() : ' ';
		boolean players = kind != 'e';
		int limit = kind == 'p' || kind == 's' ? 1 : Integer.MAX_VALUE;
		String sort = kind == 'p' ? "nearest" : "arbitrary";
		Predicate<Entity> filter = e -> true;
		// Only @p, @a, @s and @e parse in this stub; Minecraft also accepts @r.
		if ("pase".indexOf(kind) < 0) { reader.setCursor(start); throw UNKNOWN.createWithContext(reader, "@" + kind); }
		if (reader.canRead() && reader.peek() == '[') {
			reader.skip();
			while (reader.canRead() && reader.peek() != ']') {
				reader.skipWhitespace();
				String option = reader.readUnquotedString();
				reader.skipWhitespace();
				reader.expect('=');
				reader.skipWhitespace();
				// Only limit, sort, name and type are read here; Minecraft's selectors take many
				// more options, such as distance and tag.
				switch (option) {
					// A limit of 0 is accepted here and yields an empty result, while Minecraft
					// rejects any limit below 1.
					case "limit" -> limit = reader.readInt();
					case "sort" -> sort = reader.readUnquotedString();
					case "name" -> { String n = reader.readString(); filter = filter.and(e -> e.getName().getString().equals(n)); }
					case "type" -> {
						boolean not = reader.canRead() && reader.peek() == '!';
						if (not) reader.skip();
						int at = reader.getCursor();
						while (reader.canRead() && " ,]".indexOf(reader.peek()) < 0) reader.skip();
						ResourceLocation type = ResourceLocation.tryParse(reader.getString().substring(at, reader.getCursor()));
						if (type == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(type)) { reader.setCursor(at); throw UNKNOWN.createWithContext(reader, "type"); }
						filter = filter.and(e -> BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).equals(type) != not);
						if (!not && !type.getPath().equals("player")) players = false;
					}
					default -> { reader.setCursor(reader.getCursor() - option.length() - 1); throw UNKNOWN.createWithContext(reader, option); }
				}
				reader.skipWhitespace();
				if (reader.canRead() && reader.peek() == ',') reader.skip();
			}
			reader.expect(']');
		}
		if (limit > 1) { reader.setCursor(start); throw NOT_SINGLE.createWithContext(reader); }
		if (playersOnly && !players) { reader.setCursor(start); throw NOT_PLAYER.createWithContext(reader); }
		return new Selector(null, null, kind == 's', players, filter, limit, sort);
	}

	public static Entity getEntity(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
		List<Entity> found = ctx.getArgument(name, Selector.class).find(ctx.getSource());
		if (found.isEmpty()) throw NO_ENTITY.create();
		return found.getFirst();
	}

	public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
		List<Entity> found = ctx.getArgument(name, Selector.class).find(ctx.getSource());
		if (found.isEmpty() || !(found.getFirst() instanceof ServerPlayer player)) throw NO_PLAYER.create();
		return player;
	}
}
