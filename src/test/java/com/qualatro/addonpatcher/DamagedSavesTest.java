/*
 * Starts a host over a config folder that holds a truncated technique catalog and an icon source
 * list with an invalid namespace. Both files must be skipped without stopping the start, the join
 * or the tick.
 */
package com.qualatro.addonpatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 7 and 19: a damaged saved catalog or icon source file is passed over, and the game goes on. */
class DamagedSavesTest {
    @Test
    void aTruncatedCatalogAndAnInvalidIconSourceAreSkipped(@TempDir Path gameDir) throws Exception {
        Path config = gameDir.resolve("config/cursedfate_addon_patcher");
        Files.createDirectories(config);
        // The JSON ends before the object closes.
        Files.writeString(config.resolve("discovered_techniques.json"), "[{\"technique\": \"Foo\", \"virtualIdBase\": 13");
        // The namespace contains capitals and a space, which ResourceLocation does not allow.
        Files.writeString(config.resolve("client_icon_sources.json"), """
                [{"technique": "Foo", "addonModId": "fooaddon", "namespace": "Foo Addon", "path": "textures/gui/skills.png"}]""");
        GameHost host = GameHost.start(gameDir, "kusakabect");
        // The seeded NewShadowStyle entry still gets base 119, so the broken catalog is ignored
        // rather than partly applied.
        assertEquals(119, AddonTechniqueRegistry.find("NewShadowStyle").virtualIdBase());
        host.join("Ann", "NewShadowStyle");
        host.tick();
        assertNull(ClientIconSourceRegistry.sourceFor("Foo", "fooaddon"));
    }
}
