/*
 * Tells a player how a crime turned out, both in chat and on the action bar. The message is red
 * when the crime was witnessed and gold otherwise. Two keys in the player's persistent data hold
 * the last outcome and its game time. A repeat of the same outcome within 20 ticks is dropped.
 */
package no.syrifen.villagerfriendship.requests;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

public final class CrimeFeedback {
    public enum Outcome {WITNESSED, UNNOTICED, OVERLOOKED}

    public static void notify(ServerPlayer player, Outcome outcome) {
        long now = player.serverLevel().getGameTime();
        CompoundTag data = player.getPersistentData();
        String key = outcome.name();
        // For example, a WITNESSED notice at tick 1000 hides further WITNESSED notices until tick
        // 1020. An UNNOTICED notice at tick 1005 still shows and becomes the stored one. A stored
        // time later than now never suppresses a message.
        if (data.contains("sp_crime_notice_time")
                && now - data.getLong("sp_crime_notice_time") >= 0L
                && now - data.getLong("sp_crime_notice_time") < 20L
                && data.getString("sp_crime_notice").equals(key)) {
            return;
        }
        data.putLong("sp_crime_notice_time", now);
        data.putString("sp_crime_notice", key);
        // The translation key uses the lower-case enum name; for example, OVERLOOKED becomes
        // villagerfriendship.crime.overlooked.
        MutableComponent message = Component.translatable("villagerfriendship.crime."
                        + key.toLowerCase(Locale.ROOT))
                .withStyle(outcome == Outcome.WITNESSED ? ChatFormatting.RED : ChatFormatting.GOLD);
        player.sendSystemMessage(message);
        // Passing true sends the same component to the action bar as well as to chat.
        player.displayClientMessage(message, true);
    }
}
