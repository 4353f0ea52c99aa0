/*
 * Colours a name component by profession, using a fixed RGB value for each of thirteen profession
 * strings and grey for any other string.
 */
package no.syrifen.villagerfriendship.requests;

import net.minecraft.network.chat.Component;

public final class ProfessionColors {
    private ProfessionColors() {
    }

    /**
     * Matching is exact and case-sensitive, so "Farmer" or a namespaced id falls to the grey
     * default. The name is copied before styling, and only its colour is replaced.
     */
    public static Component name(Component name, String profession) {
        int color = switch (profession) {
            case "armorer" -> 0x778899;
            case "butcher" -> 0xCC6666;
            case "cartographer" -> 0xB38D35;
            case "cleric" -> 0xAA66CC;
            case "farmer" -> 0x55AA55;
            case "fisherman" -> 0x5599DD;
            case "fletcher" -> 0x7E9C40;
            case "leatherworker" -> 0xA87850;
            case "librarian" -> 0xCC5577;
            case "mason" -> 0x708BB0;
            case "shepherd" -> 0xA676AD;
            case "toolsmith" -> 0x399E9E;
            case "weaponsmith" -> 0xC47744;
            default -> 0x777777;
        };
        return name.copy().withStyle(style -> style.withColor(color));
    }
}
