/*
 * Starts a host with kusakabect loaded over a saved discovered_techniques.json that holds an addon
 * row, Foo, and a row for Vessel, then checks what the registry loads and writes back. Saved rows
 * keep their virtual id bases, and Foo's slot with nativeId 0 and empty text loads as null. Vessel
 * is dropped from memory and from the rewritten file. The bundled NewShadowStyle seed takes the
 * base after Foo's six ids, and a technique discovered later gets the base after the seed.
 */
package com.qualatro.addonpatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 7: the saved catalog and the bundled seed, loaded at server start. */
class TechniqueCatalogTest {
    static GameHost host;
    static Path saved;

    @BeforeAll
    static void start(@TempDir Path gameDir) throws Exception {
        saved = gameDir.resolve("config/cursedfate_addon_patcher/discovered_techniques.json");
        Files.createDirectories(saved.getParent());
        Files.writeString(saved, """
                [{"technique": "Foo", "virtualIdBase": 131, "addonModId": "fooaddon", "slots": [
                  {"nativeId": 113, "description": "Cut", "chantCost": 10, "richDescriptionLines": ["Cuts deep"]},
                  {"nativeId": 0, "description": "", "chantCost": 0}, null, null, null, null]},
                 {"technique": "Vessel", "virtualIdBase": 119, "slots": [null, null, null, null, null, null]}]
                """);
        host = GameHost.start(gameDir, "kusakabect");
    }

    @Test
    void savedRowsKeepTheirBasesBaseTechniquesAreDroppedAndTheLoadedModsSeedComesAfter() throws Exception {
        TechniqueEntry foo = AddonTechniqueRegistry.find("Foo");
        assertEquals(131, foo.virtualIdBase());
        assertEquals("fooaddon", foo.addonModId());
        assertEquals(new AbilitySlotData(113, "Cut", 10, List.of("Cuts deep")), foo.slots()[0]);
        assertNull(foo.slots()[1]);
        // Vessel's saved row is discarded, and its base 119 is not reused for the seed.
        assertNull(AddonTechniqueRegistry.find("Vessel"));
        TechniqueEntry seeded = AddonTechniqueRegistry.find("NewShadowStyle");
        // Foo holds 131 to 136, so the seed starts at 137.
        assertEquals(137, seeded.virtualIdBase());
        assertEquals("kusakabect", seeded.addonModId());

        // The file is rewritten during start, without Vessel and with the seed's row added.
        String rewritten = Files.readString(saved);
        assertFalse(rewritten.contains("Vessel"));
        assertTrue(rewritten.contains("NewShadowStyle"));

        ServerPlayer ann = host.join("Ann", "Bar");
        host.setCustomAbilities(ann, "Jab", "Hook", "Duck", "Weave", "Block", "Feint");
        host.tick(10);
        // Bar is discovered after the seed and lands at 143, six past 137.
        assertEquals(143, AddonTechniqueRegistry.find("Bar").virtualIdBase());
    }
}
