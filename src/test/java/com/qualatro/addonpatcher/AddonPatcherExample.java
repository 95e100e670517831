/*
 * Runs one scripted session on GameHost and prints the state after each step. The player's
 * variables are read through the same pv object throughout, so each print shows the effect of the
 * commands, ticks and translation that came before it.
 */
package com.qualatro.addonpatcher;

import cursedfate.network.CursedfateModVariables;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Example session on the stand-in host: Forge loads the mod beside the Kusakabe addon, a Kusakabe player sets his
 * custom abilities, the technique is discovered, he casts its first virtual id and an operator clears his hotbar.
 */
public final class AddonPatcherExample {
    public static void main(String[] args) throws Exception {
        Path gameDir = Files.createTempDirectory("cursedfate-example");
        // Listing kusakabect as a loaded mod makes the first print show a seeded catalog entry for
        // NewShadowStyle.
        GameHost host = GameHost.start(gameDir, "kusakabect");
        System.out.println("Server started in " + gameDir + "; seeded catalog: " + describe(AddonTechniqueRegistry.find("NewShadowStyle")));

        ServerPlayer player = host.join("Kusa", "NewShadowStyle");
        CursedfateModVariables.PlayerVariables pv = GameHost.vars(player);
        System.out.println("Kusa joined with technique " + pv.Technique);

        host.setCustomAbilities(player, "Shadow Step", "Umbral Cut", "Night Veil", "Dusk Lance", "Eclipse", "Black Sun");
        System.out.println("SetCustomAbility commands set his menu slots to " + Arrays.toString(new double[] {
                pv.MenuAbilitySlotId1, pv.MenuAbilitySlotId2, pv.MenuAbilitySlotId3,
                pv.MenuAbilitySlotId4, pv.MenuAbilitySlotId5, pv.MenuAbilitySlotId6}));

        // Ten ticks let the discovered technique be committed and written to the config file that
        // is read back below.
        host.tick(10);
        TechniqueEntry entry = AddonTechniqueRegistry.find("NewShadowStyle");
        System.out.println("After 10 ticks: " + describe(entry) + ", InnateMenuOpened=" + pv.InnateMenuOpened);
        Path saved = FMLPaths.CONFIGDIR.get().resolve("cursedfate_addon_patcher").resolve("discovered_techniques.json");
        System.out.println(saved + ":\n" + Files.readString(saved));

        // Casting the base id requests the first virtual ability. One tick later the print shows
        // the translated native cast and the disguise.
        pv.AbilityToCast = entry.virtualIdBase();
        System.out.println("Kusa casts virtual id " + entry.virtualIdBase());
        host.tick();
        System.out.println("Next tick: AbilityToCast=" + pv.AbilityToCast + ", Technique=" + pv.Technique
                + ", disguise base=" + TechniqueDisguiseStack.baseTechnique(player)
                + ", client stable technique=" + ClientStableTechnique.get());
        // Five more ticks are enough for the translation and disguise to end.
        host.tick(5);
        System.out.println("5 ticks later: AbilityToCast=" + pv.AbilityToCast + ", translating="
                + AddonAbilityCastTranslator.isTranslating(player.m_20148_()) + ", disguise active=" + TechniqueDisguiseStack.isActive(player));

        // Fills slot 1 with a virtual id and a chant flow so that the debug command has something
        // to clear.
        pv.AbilityNum1 = entry.virtualIdBase();
        pv.AbilityChantFlow1 = 10;
        host.run(2, "cursedfate debug Kusa");
        System.out.println("/cursedfate debug Kusa: AbilityNum1=" + pv.AbilityNum1 + ", AbilityChantFlow1=" + pv.AbilityChantFlow1
                + ", Kusa was shown \"" + player.shownMessages().get(player.shownMessages().size() - 1).getString() + "\"");
    }

    /**
     * Returns "none" for null. Otherwise it lists the six ids base to base + 5, the addon mod id,
     * and each slot as its native id (truncated to int), description and rich lines, or [empty]
     * for a null slot.
     */
    private static String describe(TechniqueEntry entry) {
        if (entry == null) {
            return "none";
        }
        StringBuilder text = new StringBuilder(entry.technique() + " (virtual ids " + entry.virtualIdBase() + ".."
                + (entry.virtualIdBase() + 5) + ", addon " + entry.addonModId() + ")");
        for (AbilitySlotData slot : entry.slots()) {
            text.append(slot == null ? " [empty]" : " [" + (int) slot.nativeId() + " " + slot.description() + " " + slot.richDescriptionLines() + "]");
        }
        return text.toString();
    }
}
