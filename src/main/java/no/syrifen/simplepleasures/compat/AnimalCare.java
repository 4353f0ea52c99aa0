package no.syrifen.simplepleasures.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.world.entity.animal.Animal;
import net.neoforged.fml.ModList;

import no.syrifen.simplepleasures.SimplePleasures;

import org.jetbrains.annotations.Nullable;

/**
 * Soft bridge to Animal Husbandry.
 *
 * <p>The per-animal care data is reached through Animal Husbandry's
 * {@code ModAttachments}, resolved by reflection so this mod has no hard
 * dependency on it.</p>
 *
 * <p>Any reflective failure is latched: it is logged, tracking is switched off
 * for the rest of the session, and every call afterwards returns the "unavailable"
 * result.</p>
 */
public final class AnimalCare {

    /** The Animal Husbandry care values read by this bridge. */
    public record Snapshot(boolean domesticated, int happiness, int daysSinceFed, int daysSinceGroomed, boolean pregnant) {}

    /**
     * Set on the first init call and never cleared. Resolution is therefore attempted once per
     * session.
     */
    private static boolean initialised;
    /**
     * Set when the mod is absent or any reflective step fails. Once set, read and domesticate
     * return their unavailable results.
     */
    private static boolean disabled;

    // Resolved once. A failure anywhere latches `disabled`.
    private static Method getCareData;
    private static Method setCareData;
    private static Field domesticated;
    private static Field happiness;
    private static Field daysSinceFed;
    private static Field daysSinceGroomed;
    private static Field pregnant;
    private static Field sick;
    private static Field lastTickTime;
    private static java.lang.reflect.Field configInstance;
    private static java.lang.reflect.Field baseHappiness;

    private AnimalCare() {}

    /** @return the animal's care state, or {@code null} if the library is absent, changed, or has no data for it. */
    @Nullable
    public static Snapshot read(Animal animal) {
        if (!init()) {
            return null;
        }
        try {
            // Invoked with a null receiver, so getCareData is treated as static. A null result
            // means the animal has no care data.
            Object data = getCareData.invoke(null, animal);
            if (data == null) {
                return null;
            }
            return new Snapshot(
                    domesticated.getBoolean(data),
                    happiness.getInt(data),
                    daysSinceFed.getInt(data),
                    daysSinceGroomed.getInt(data),
                    pregnant.getBoolean(data));
        } catch (ReflectiveOperationException | RuntimeException e) {
            disable(e);
            return null;
        }
    }

    /**
     * Domesticates an animal by writing its care data directly: sets the
     * domesticated flag, the configured base happiness, resets the fed and
     * groomed counters, clears sickness and restarts the care clock.
     *
     * <p>Returns {@code false} if the library is unavailable, the animal has no
     * care data, it is already domesticated, or reflection fails.</p>
     */
    public static boolean domesticate(Animal animal) {
        if (!init()) {
            return false;
        }
        try {
            Object data = getCareData.invoke(null, animal);
            // An animal that is already domesticated is left untouched and reported as false.
            if (data == null || domesticated.getBoolean(data)) {
                return false;
            }
            domesticated.setBoolean(data, true);
            // The base happiness is read from the config instance on every call, not cached, so
            // config changes apply to later calls.
            happiness.setInt(data, baseHappiness.getInt(configInstance.get(null)));
            daysSinceFed.setInt(data, 0);
            daysSinceGroomed.setInt(data, 0);
            sick.setBoolean(data, false);
            // Start the care clock from the current day time.
            lastTickTime.setLong(data, animal.level().getDayTime());
            // All fields are changed on the data object first, then it is stored back as a whole
            // through setCareData.
            setCareData.invoke(null, animal, data);
            return true;
        } catch (ReflectiveOperationException | RuntimeException e) {
            disable(e);
            return false;
        }
    }

    // ------------------------------------------------------------------
    // Resolution
    // ------------------------------------------------------------------

    private static synchronized boolean init() {
        if (initialised) {
            return !disabled;
        }
        initialised = true;

        // The mod check comes before Class.forName, so an absent mod disables the bridge without
        // logging a warning.
        if (!ModList.get().isLoaded("animalhusbandry")) {
            // Not an error; the mod is simply not installed.
            disabled = true;
            return false;
        }

        try {
            Class<?> attachments = Class.forName("org.athisworkshop.animalhusbandry.registry.ModAttachments");
            Class<?> care = Class.forName("org.athisworkshop.animalhusbandry.care.AnimalCareData");

            // getMethods sees only public methods. Matching is by name and parameter count only,
            // and a later overload with the same count wins.
            for (Method m : attachments.getMethods()) {
                if (m.getName().equals("getCareData") && m.getParameterCount() == 1) {
                    getCareData = m;
                } else if (m.getName().equals("setCareData") && m.getParameterCount() == 2) {
                    setCareData = m;
                }
            }
            if (getCareData == null || setCareData == null) {
                throw new NoSuchMethodException("ModAttachments.getCareData/setCareData");
            }

            Class<?> config = Class.forName("org.athisworkshop.animalhusbandry.config.ModConfig");
            configInstance = config.getField("INSTANCE");
            // The field is looked up on the declared type of INSTANCE, and it is read later with
            // that instance as receiver.
            baseHappiness = configInstance.getType().getField("domesticationBaseHappiness");

            // getField finds only public fields. If any one is missing the whole bridge is
            // disabled, including read.
            sick = care.getField("isSick");
            lastTickTime = care.getField("lastTickTime");
            domesticated = care.getField("isDomesticated");
            happiness = care.getField("happiness");
            daysSinceFed = care.getField("daysSinceFed");
            daysSinceGroomed = care.getField("daysSinceGroomed");
            pregnant = care.getField("isPregnant");
            return true;
        } catch (ReflectiveOperationException | RuntimeException e) {
            disable(e);
            return false;
        }
    }

    private static void disable(Exception e) {
        disabled = true;
        SimplePleasures.LOGGER.warn("Animal Husbandry tutorial tracking disabled (unexpected Animal Husbandry version?)", e);
    }
}
