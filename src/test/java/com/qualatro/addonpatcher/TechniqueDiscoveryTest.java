/*
 * Runs discovery on one shared host. A player whose technique is not a base, excluded or
 * non-custom one, and whose six custom abilities stay unchanged for ten ticks, is committed as a
 * TechniqueEntry, saved to discovered_techniques.json and sent to clients. Tests run in
 * method-name order because each commit takes the next base, six apart from 119: Foo gets 119 and
 * Bar 125. Leaving drops a player's partial count. A login event for Zed leaves the client
 * registry empty, while one for Ann fills it with every entry.
 */
package com.qualatro.addonpatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cursedfate.network.CursedfateModVariables;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 3, 4 and 8: discovery on the player tick, excluded techniques, login and logout; in name order, as bases depend on it. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class TechniqueDiscoveryTest {
    static GameHost host;
    static ServerPlayer ann;

    @BeforeAll
    static void start(@TempDir Path gameDir) {
        host = GameHost.start(gameDir);
        ann = host.join("Ann", "Vessel");
    }

    @Test
    void aTechniqueIsCommittedAfterTenIdenticalTicksSavedAndSentToClients() throws Exception {
        ServerPlayer foo = host.join("Fio", "Foo");
        CursedfateModVariables.PlayerVariables pv = GameHost.vars(foo);
        host.setCustomAbilities(foo, "Cut", "Dash", "Ward", "Leap", "Burst", "Veil");
        // Slot 6's id and text, Menu and AbilityToBind are preset; after discovery the last slot
        // still records 118, Veil and 60, and Menu and AbilityToBind read as they were set.
        pv.MenuAbilitySlotId6 = 0;
        pv.AbilityMenuDescribsion6 = "Overwritten";
        pv.Menu = "Main";
        pv.AbilityToBind = 7;
        // After nine identical ticks InnateMenuOpened is set, but nothing is committed yet.
        host.tick(9);
        assertTrue(pv.InnateMenuOpened);
        // Changing ability 2 to Dash II restarts the count: nine more ticks commit nothing, and
        // the tenth commits Foo.
        host.run(2, "setcustomability2 Fio 20 Dash II");
        host.tick(9);
        assertNull(AddonTechniqueRegistry.find("Foo"));
        host.tick();

        TechniqueEntry entry = AddonTechniqueRegistry.find("Foo");
        // The first commit on this host takes base 119.
        assertEquals(119, entry.virtualIdBase());
        // Rich lines are the description followed by "Chant flow: " and the cost as a double.
        assertEquals(new AbilitySlotData(113, "Cut", 10, List.of("Cut", "Chant flow: 10.0")), entry.slots()[0]);
        assertEquals("Dash II", entry.slots()[1].description());
        assertEquals(List.of(118.0, "Veil", 60.0), List.of(entry.slots()[5].nativeId(), entry.slots()[5].description(), entry.slots()[5].chantCost()));
        assertEquals("Main", pv.Menu);
        assertEquals(7, pv.AbilityToBind);
        assertEquals(entry.slots()[0], ClientTechniqueRegistry.get("Foo").slots()[0]);
        // The saved file is a JSON array whose first object is Foo's row.
        JsonObject saved = JsonParser.parseString(Files.readString(FMLPaths.CONFIGDIR.get()
                .resolve("cursedfate_addon_patcher/discovered_techniques.json"))).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Foo", saved.get("technique").getAsString());
        assertEquals(119, saved.get("virtualIdBase").getAsInt());
        assertEquals("Cut", saved.getAsJsonArray("slots").get(0).getAsJsonObject().get("description").getAsString());

        // Bar's first ability, Cut, matches Foo's, and the test expects that slot to be null while
        // Jab fills slot 1; Bar takes the next base, 125.
        ServerPlayer bar = host.join("Bri", "Bar");
        host.setCustomAbilities(bar, "Cut", "Jab", "Hook", "Duck", "Weave", "Block");
        host.tick(10);
        TechniqueEntry second = AddonTechniqueRegistry.find("Bar");
        assertEquals(125, second.virtualIdBase());
        assertNull(second.slots()[0]);
        assertEquals("Jab", second.slots()[1].description());
    }

    @Test
    void baseExcludedAndNonCustomTechniquesAreNeverCaptured() throws Exception {
        // Shrine is a base technique, Hidden is excluded here, and Plain has MenuAbilitySlotId1
        // zeroed. Twelve ticks, past the ten needed, must capture none of them and must leave the
        // innate menu closed.
        AddonTechniqueRegistry.registerExcludedTechnique("Hidden");
        ServerPlayer base = host.join("Bas", "Shrine");
        ServerPlayer hidden = host.join("Hid", "Hidden");
        ServerPlayer plain = host.join("Pla", "Plain");
        for (ServerPlayer player : List.of(base, hidden, plain)) {
            host.setCustomAbilities(player, "A", "B", "C", "D", "E", "F");
            GameHost.vars(player).InnateMenuOpened = false;
        }
        GameHost.vars(plain).MenuAbilitySlotId1 = 0;
        host.tick(12);
        for (ServerPlayer player : List.of(base, hidden, plain)) {
            assertNull(AddonTechniqueRegistry.find(GameHost.vars(player).Technique));
            assertFalse(GameHost.vars(player).InnateMenuOpened);
        }
    }

    @Test
    void loginSendsEveryKnownEntryAndLogoutRestartsTheCount() throws Exception {
        // The host was started without the kusakabect argument, and no NewShadowStyle entry
        // exists.
        assertNull(AddonTechniqueRegistry.find("NewShadowStyle"));
        ServerPlayer zed = host.join("Zed", "Zed");
        host.setCustomAbilities(zed, "Zip", "Zap", "Zop", "Zup", "Zep", "Zyp");
        host.tick(9);
        // Zed leaves after nine ticks and is put back in host.players. One tick commits nothing
        // because the count restarted, and nine more ticks (ten since rejoining) commit Zed.
        host.leave(zed);
        host.players.add(zed);
        host.tick();
        assertNull(AddonTechniqueRegistry.find("Zed"));
        host.tick(9);
        assertNotNull(AddonTechniqueRegistry.find("Zed"));

        // The client registry is cleared, so only the login events below can fill it.
        ClientTechniqueRegistry.clear();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(zed));
        assertTrue(ClientTechniqueRegistry.all().isEmpty());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(ann));
        assertEquals(AddonTechniqueRegistry.all().size(), ClientTechniqueRegistry.all().size());
        assertNotNull(ClientTechniqueRegistry.get("Zed"));
    }
}
