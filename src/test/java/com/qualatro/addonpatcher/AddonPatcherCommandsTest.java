/*
 * Tests /cursedfate debug against one shared player. Before the tests, that player's 66 hotbar
 * fields (three field families times slots 1 to 22) are set to 7.0. The command must refuse bad
 * input without touching them, or zero them on both the server and client copies and tell the
 * player.
 */
package com.qualatro.addonpatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import cursedfate.network.CursedfateModVariables;

import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AddonPatcherCommandsTest {
    /**
     * Each prefix is suffixed with 1 to 22 and reached by reflection, so the fields must be
     * public.
     */
    static final String[] FIELDS = {"AbilityNum", "AbilityChantFlow", "abilitycooldown"};
    static GameHost host;
    static ServerPlayer bob;

    @BeforeAll
    static void start(@TempDir Path gameDir) throws ReflectiveOperationException {
        host = GameHost.start(gameDir);
        bob = host.join("Bob", "Vessel");
        for (String field : FIELDS) {
            for (int slot = 1; slot <= 22; slot++) {
                CursedfateModVariables.PlayerVariables.class.getField(field + slot).set(GameHost.vars(bob), 7.0);
            }
        }
    }

    static double sum(CursedfateModVariables.PlayerVariables pv) throws ReflectiveOperationException {
        double sum = 0;
        for (String field : FIELDS) {
            for (int slot = 1; slot <= 22; slot++) {
                // The cast to double expects double fields. A missing field name throws
                // NoSuchFieldException.
                sum += (double) CursedfateModVariables.PlayerVariables.class.getField(field + slot).get(pv);
            }
        }
        return sum;
    }

    @Test
    void refusesLowPermissionAndUnknownPlayer() throws ReflectiveOperationException {
        // Permission level 1 is refused, while level 2 is accepted elsewhere.
        assertThrows(CommandSyntaxException.class, () -> host.run(1, "cursedfate debug Bob"));
        CommandSyntaxException unknown = assertThrows(CommandSyntaxException.class, () -> host.run(2, "cursedfate debug Nobody"));
        assertEquals("No player was found", unknown.getMessage());
        // Neither refusal may change any field: 7.0 * 66 = 462.
        assertEquals(7.0 * 66, sum(GameHost.vars(bob)));
    }

    @Test
    void debugClearsTheTargetsHotbarSyncsAndTellsHim() throws Exception {
        // A successful run returns 1 and leaves every field at 0 on both the server and client
        // copies.
        assertEquals(1, host.run(2, "cursedfate debug Bob"));
        assertEquals(0, sum(GameHost.vars(bob)));
        assertEquals(0, sum(GameHost.clientVars()));
        // The confirmation is read from the last message the target was shown.
        assertEquals("Cleared ability hotbar for Bob", bob.shownMessages().get(bob.shownMessages().size() - 1).getString());
    }
}
