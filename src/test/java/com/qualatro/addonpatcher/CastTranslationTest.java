/*
 * Tests cast translation, direct dispatch, external disguise counts and the technique disguise
 * stack. One host is shared, with two discovered techniques. Player Ann is then switched to
 * Vessel, so casting one of Foo's virtual ids must temporarily disguise her as Foo. Tests change
 * the shared pv and reset fields such as AbilityToCast and holdability1 afterwards, so that later
 * tests start without a pending cast.
 */
package com.qualatro.addonpatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cursedfate.network.CursedfateModVariables;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 8 to 12: cast translation, direct dispatch, external disguises and the technique disguise stack. */
class CastTranslationTest {
    static GameHost host;
    static ServerPlayer ann;
    static CursedfateModVariables.PlayerVariables pv;

    /** Foo gets virtual ids 119..124 (native 113..118), Bar 125..130. */
    @BeforeAll
    static void start(@TempDir Path gameDir) throws Exception {
        host = GameHost.start(gameDir);
        ann = host.join("Ann", "Foo");
        host.setCustomAbilities(ann, "Cut", "Dash", "Ward", "Leap", "Burst", "Veil");
        ServerPlayer bea = host.join("Bea", "Bar");
        host.setCustomAbilities(bea, "Jab", "Hook", "Duck", "Weave", "Block", "Feint");
        // Ten ticks commit both techniques and give the id ranges named above.
        host.tick(10);
        pv = GameHost.vars(ann);
        // Set after discovery, so a translation visibly changes both the technique and the menu
        // flag.
        pv.Technique = "Vessel";
        pv.InnateMenuOpened = false;
    }

    /**
     * The fields a translation touches, in this order: cast id, technique, menu flag, slot 3.
     */
    List<Object> state() {
        return List.of(pv.AbilityToCast, pv.Technique, pv.InnateMenuOpened, pv.AbilityNum3);
    }

    @Test
    void aVirtualCastBecomesTheNativeIdUntilFiveTicksAfterTheLastCast() {
        // 121 is Foo's third virtual id (119 + 2), so its native id is 113 + 2 = 115.
        pv.AbilityNum3 = 121;
        pv.AbilityToCast = 119;
        // After one tick the cast 119 has become native 113, the technique is Foo, the menu flag
        // is set and slot 3 holds 115. Vessel is kept as the base, on the server and for the
        // client.
        host.tick();
        assertEquals(List.of(113.0, "Foo", true, 115.0), state());
        assertEquals("Vessel", TechniqueDisguiseStack.baseTechnique(ann));
        assertEquals("Vessel", ClientStableTechnique.get());
        // Four more ticks keep the translation running. The fifth tick after the cast restores the
        // cast to 0, the technique to Vessel, the flag to false and slot 3 to 121.
        host.tick(4);
        assertEquals(List.of(113.0, "Foo", true, 115.0), state());
        host.tick();
        assertEquals(List.of(0.0, "Vessel", false, 121.0), state());
        assertNull(ClientStableTechnique.get());
        assertFalse(AddonAbilityCastTranslator.isTranslating(ann.m_20148_()));
    }

    @Test
    void restoringKeepsASlotOrACastThePlayerChangedMeanwhile() {
        pv.AbilityNum3 = 121;
        pv.AbilityToCast = 119;
        host.tick();
        // Values the player sets during the translation survive the restore: 7 and 50 are kept
        // instead of 121 and 0.
        pv.AbilityNum3 = 7;
        pv.AbilityToCast = 50;
        host.tick(5);
        assertEquals(List.of(50.0, "Vessel", false, 7.0), state());
        // Cleared so the pending cast of 50 does not leak into the next test.
        pv.AbilityToCast = 0;
    }

    @Test
    void holdingAVirtualSlotTranslatesUnlessItsTechniqueDispatchesDirectly() {
        // Holding slot 4 with virtual 120 (native 114) translates without any cast. Releasing it
        // and waiting five ticks restores the technique and the slot.
        pv.AbilityNum4 = 120;
        pv.AbilityNumHeld = 4;
        pv.holdability1 = true;
        host.tick();
        assertEquals("Foo", pv.Technique);
        assertEquals(114, pv.AbilityNum4);
        pv.holdability1 = false;
        host.tick(5);
        assertEquals("Vessel", pv.Technique);
        assertEquals(120, pv.AbilityNum4);

        List<Integer> fired = new ArrayList<>();
        // The handler records the hotbar slot it is given, which is expected to be the held slot
        // 5.
        AddonDirectDispatchRegistry.register("Bar", null, 114, (level, player, hotbarSlot) -> fired.add(hotbarSlot));
        pv.AbilityNum5 = 126;
        pv.AbilityNumHeld = 5;
        pv.holdability1 = true;
        host.tick();
        // Holding a slot whose technique dispatches directly starts no translation.
        assertFalse(AddonAbilityCastTranslator.isTranslating(ann.m_20148_()));
        pv.AbilityToCast = 126;
        // A cast of 126 fires the handler once and clears AbilityToCast.
        host.tick();
        assertEquals(List.of(5), fired);
        assertEquals(0, pv.AbilityToCast);
        // A recast on the very next tick does not fire. After one idle tick it fires again. No
        // disguise is involved, so the technique stays Vessel.
        pv.AbilityToCast = 126;
        host.tick();
        assertEquals(List.of(5), fired);
        host.tick();
        pv.AbilityToCast = 126;
        host.tick();
        assertEquals(List.of(5, 5), fired);
        assertEquals("Vessel", pv.Technique);
        pv.holdability1 = false;
    }

    @Test
    void externalDisguisesBalancePerPlayer() {
        UUID id = UUID.randomUUID();
        // Marks are counted per id: two marks need two clears. A clear at zero does not go below
        // zero, because a single mark afterwards counts as translating again. Ann is unaffected
        // throughout.
        AddonAbilityCastTranslator.markExternalDisguise(id);
        AddonAbilityCastTranslator.markExternalDisguise(id);
        AddonAbilityCastTranslator.clearExternalDisguise(id);
        assertTrue(AddonAbilityCastTranslator.isTranslating(id));
        assertFalse(AddonAbilityCastTranslator.isTranslating(ann.m_20148_()));
        AddonAbilityCastTranslator.clearExternalDisguise(id);
        assertFalse(AddonAbilityCastTranslator.isTranslating(id));
        AddonAbilityCastTranslator.clearExternalDisguise(id);
        AddonAbilityCastTranslator.markExternalDisguise(id);
        assertTrue(AddonAbilityCastTranslator.isTranslating(id));
    }

    @Test
    void theDisguiseStackRestoresTheBaseWhenItEmpties() {
        // The client's stable technique reports the base Vessel while A is pushed.
        TechniqueDisguiseStack.push(ann, "A");
        assertEquals("Vessel", ClientStableTechnique.get());
        TechniqueDisguiseStack.pushPersistent(ann, "B");
        // popTop leaves the persistent B in place. popAs removes A from beneath B and returns
        // true.
        TechniqueDisguiseStack.popTop(ann);
        assertEquals("B", pv.Technique);
        assertTrue(TechniqueDisguiseStack.popAs(ann, "A"));
        assertEquals("B", pv.Technique);
        assertEquals("Vessel", TechniqueDisguiseStack.baseTechnique(ann));
        // Forcing B off empties the stack. This restores Vessel, clears the base and the client's
        // stable technique, and still reports that the stack was active this tick.
        TechniqueDisguiseStack.popTopForce(ann);
        assertEquals("Vessel", pv.Technique);
        assertFalse(TechniqueDisguiseStack.isActive(ann));
        assertNull(TechniqueDisguiseStack.baseTechnique(ann));
        assertNull(ClientStableTechnique.get());
        assertTrue(TechniqueDisguiseStack.wasActiveThisTick(ann));

        TechniqueDisguiseStack.pushPersistent(ann, "C");
        // popAs returns false once the named technique is gone. The client copy is synced after
        // each pop: Vessel once the stack empties, D after E is removed.
        assertTrue(TechniqueDisguiseStack.popAs(ann, "C"));
        assertFalse(TechniqueDisguiseStack.popAs(ann, "C"));
        assertEquals("Vessel", GameHost.clientVars().Technique);
        TechniqueDisguiseStack.push(ann, "D");
        TechniqueDisguiseStack.push(ann, "E");
        TechniqueDisguiseStack.popTop(ann);
        assertEquals("D", GameHost.clientVars().Technique);
        TechniqueDisguiseStack.popTop(ann);
        // A tick resets wasActiveThisTick.
        host.tick();
        assertFalse(TechniqueDisguiseStack.wasActiveThisTick(ann));
    }

    @Test
    void logoutRestoresARunningTranslation() {
        ServerPlayer dan = host.join("Dan", "Vessel");
        CursedfateModVariables.PlayerVariables dv = GameHost.vars(dan);
        dv.AbilityNum1 = 119;
        dv.AbilityToCast = 119;
        host.tick();
        assertEquals(113, dv.AbilityNum1);
        // Logging out ends the running translation and puts back the technique and the virtual
        // slot id.
        host.leave(dan);
        assertEquals("Vessel", dv.Technique);
        assertEquals(119, dv.AbilityNum1);
        assertFalse(AddonAbilityCastTranslator.isTranslating(dan.m_20148_()));
    }
}
