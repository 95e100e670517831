/*
 * Drives a shared GameHost, started with kusakabect loaded, through Cursed Fate procedures as the
 * patcher changes them. It covers player-variable sync while a cast translation is pending,
 * ability descriptions for virtual ids, and Kusakabe's runtime state under technique disguises. In
 * start, Ann is discovered as Foo, and fooBase holds the first virtual id the registry gave Foo.
 * Later tests join their own players so their state stays apart. Each test calls
 * PlayerTicksProcedure.execute by hand after host ticks, so it sees Kusakabe state on that exact
 * tick.
 */
package com.qualatro.addonpatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualatro.addonpatcher.network.AddonPatcherNetwork;
import com.qualatro.addonpatcher.network.TechniqueEntryPacket;
import com.weakerthanman.kusakabect.helpers.KusakabeRuntimeState;
import com.weakerthanman.kusakabect.procedures.PlayerTicksProcedure;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.AbilityReturnDescrisionProcedure;

import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 13, 14 and 15: the mixins on Cursed Fate's sync and description procedures and on the Kusakabe addon. */
class PatchedProceduresTest {
    static GameHost host;
    static ServerPlayer ann;
    static int fooBase;

    @BeforeAll
    static void start(@TempDir Path gameDir) throws Exception {
        host = GameHost.start(gameDir, "kusakabect");
        ann = host.join("Ann", "Foo");
        host.setCustomAbilities(ann, "Cut", "Dash", "Ward", "Leap", "Burst", "Veil");
        // Ten ticks with the same six custom abilities let discovery commit Foo, so find("Foo") on
        // the next line returns an entry.
        host.tick(10);
        fooBase = AddonTechniqueRegistry.find("Foo").virtualIdBase();
    }

    @Test
    void syncIsSkippedOnlyWhileTranslatedSlotsArePending() {
        CursedfateModVariables.PlayerVariables pv = GameHost.vars(ann);
        pv.Technique = "Vessel";
        // Setting AbilityNum1 and AbilityToCast to Foo's first virtual id and ticking starts a
        // translation, during which AbilityNum1 holds the native id 113 that the test expects for
        // Foo's first slot.
        pv.AbilityNum1 = fooBase;
        pv.AbilityToCast = fooBase;
        host.tick();
        assertTrue(AddonAbilityCastTranslator.isAbilityNumTranslationPending(ann.m_20148_()));
        assertEquals(113, pv.AbilityNum1);
        // A sync sent mid-translation must not reach the client: the client still holds fooBase,
        // not 113, and has not seen AbilityNum2 = 9.
        pv.AbilityNum2 = 9;
        pv.syncPlayerVariables(ann);
        assertEquals(fooBase, GameHost.clientVars().AbilityNum1);
        assertEquals(0, GameHost.clientVars().AbilityNum2);

        // Five more ticks end the translation, AbilityNum1 reads fooBase again, and a later sync
        // delivers the values held back, including the Technique set before the first tick.
        host.tick(5);
        assertFalse(AddonAbilityCastTranslator.isAbilityNumTranslationPending(ann.m_20148_()));
        assertEquals(fooBase, pv.AbilityNum1);
        assertEquals(9, GameHost.clientVars().AbilityNum2);
        assertEquals("Vessel", GameHost.clientVars().Technique);
    }

    @Test
    void descriptionOfAVirtualIdIsItsSlotsRichLines() {
        ServerPlayer bea = host.join("Bea", "Vessel");
        CursedfateModVariables.PlayerVariables pv = GameHost.vars(bea);
        pv.Menu = "Innate";
        pv.AbilityToBind = fooBase + 1;
        assertEquals("Dash", AbilityReturnDescrisionProcedure.execute(bea, 1));
        assertEquals("Chant flow: 20.0", AbilityReturnDescrisionProcedure.execute(bea, 2));
        assertEquals("", AbilityReturnDescrisionProcedure.execute(bea, 3));

        // Bar reaches clients at base 500 with a slot built by the shorter constructor, yet the
        // test expects id 500 to describe as "Ability 500", the same fallback as id 990, which no
        // entry covers.
        AbilitySlotData[] plain = {new AbilitySlotData(113, "Plain", 1), null, null, null, null, null};
        AddonPatcherNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(), new TechniqueEntryPacket(new TechniqueEntry("Bar", 500, plain, null)));
        pv.AbilityToBind = 500;
        assertEquals("Ability 500", AbilityReturnDescrisionProcedure.execute(bea, 1));
        pv.AbilityToBind = 990;
        assertEquals("Ability 990", AbilityReturnDescrisionProcedure.execute(bea, 1));
    }

    @Test
    void kusakabeStateOutlivesADisguiseThroughTheTickOfTheLastPop() {
        ServerPlayer kai = host.join("Kai", "Vessel");
        // Kai's own technique is Vessel; pushing NewShadowStyle and holding an ability for one
        // procedure run starts Kusakabe state under the disguise.
        TechniqueDisguiseStack.push(kai, "NewShadowStyle");
        GameHost.vars(kai).holdability = true;
        PlayerTicksProcedure.execute(kai);
        GameHost.vars(kai).holdability = false;
        // With Foo pushed on top, the next run must still stamp lastTick with the level's current
        // m_46467_() value, so the state keeps updating under a non-Kusakabe top disguise.
        TechniqueDisguiseStack.push(kai, "Foo");
        host.tick();
        PlayerTicksProcedure.execute(kai);
        assertEquals(host.serverLevel.m_46467_(), KusakabeRuntimeState.lastTick(kai));

        // 150 ticks later the state has become maculated.
        host.tick(150);
        PlayerTicksProcedure.execute(kai);
        assertTrue(KusakabeRuntimeState.isMaculated(kai));

        // Both pops return Technique to Vessel, but the state survives the procedure run on the
        // tick of the last pop and is gone only after the next tick.
        TechniqueDisguiseStack.popTop(kai);
        TechniqueDisguiseStack.popTop(kai);
        assertEquals("Vessel", GameHost.vars(kai).Technique);
        PlayerTicksProcedure.execute(kai);
        assertTrue(KusakabeRuntimeState.hasAnyState(kai));
        host.tick();
        PlayerTicksProcedure.execute(kai);
        assertFalse(KusakabeRuntimeState.hasAnyState(kai));
    }

    @Test
    void kusakabeMaculationExpiresWithoutADisguise() {
        ServerPlayer kit = host.join("Kit", "NewShadowStyle");
        GameHost.vars(kit).holdability = true;
        PlayerTicksProcedure.execute(kit);
        GameHost.vars(kit).holdability = false;
        // Kit holds NewShadowStyle as its own technique, with no disguise. After 100 ticks, fewer
        // than the 150 used above, the test expects no maculation while the state itself remains.
        host.tick(100);
        PlayerTicksProcedure.execute(kit);
        assertFalse(KusakabeRuntimeState.isMaculated(kit));
        assertTrue(KusakabeRuntimeState.hasAnyState(kit));
    }

    @Test
    void kusakabeMenuReadsClosedWhileTranslatingOnlyOnceNewShadowStyleIsFullyDiscovered() throws Exception {
        ServerPlayer kim = host.join("Kim", "NewShadowStyle");
        GameHost.vars(kim).holdability = true;
        GameHost.vars(kim).InnateMenuOpened = true;
        // Kim is marked as externally disguised while NewShadowStyle has not been discovered yet,
        // and the Kusakabe menu still reads as shown.
        AddonAbilityCastTranslator.markExternalDisguise(kim.m_20148_());
        PlayerTicksProcedure.execute(kim);
        assertTrue(KusakabeRuntimeState.isMenuShown(kim));

        // Once ten identical ticks complete discovery of NewShadowStyle, the same mark makes the
        // menu read closed.
        host.setCustomAbilities(kim, "Step", "Slash", "Shade", "Lance", "Dusk", "Sun");
        host.tick(10);
        PlayerTicksProcedure.execute(kim);
        assertFalse(KusakabeRuntimeState.isMenuShown(kim));

        // Clearing the mark shows the menu again, with NewShadowStyle discovered.
        AddonAbilityCastTranslator.clearExternalDisguise(kim.m_20148_());
        PlayerTicksProcedure.execute(kim);
        assertTrue(KusakabeRuntimeState.isMenuShown(kim));
    }
}
