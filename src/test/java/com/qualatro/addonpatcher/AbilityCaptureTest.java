/*
 * Checks that the capture at the head of each SetCustomAbility procedure records the raw slot for
 * a player and technique, and which addon mod made the call. Two addon mods are registered with
 * ModList before the host starts. Each owns one scanned class, so the capture can map stack frames
 * to mod ids. All tests share one host but use different player names and techniques, so their
 * records do not overlap.
 */
package com.qualatro.addonpatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.example.addon.FakeAddon;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.context.CommandContext;

import cursedfate.procedures.SetCustomAbility4Procedure;
import cursedfate.procedures.SetCustomAbility5Procedure;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.ModFileScanData;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.asm.Type;

/** Jobs 5 and 6: the capture mixins at the head of Cursed Fate's SetCustomAbility procedures. */
class AbilityCaptureTest {
    /**
     * Started once in start and shared by every test.
     */
    static GameHost host;

    @BeforeAll
    static void start(@TempDir Path gameDir) {
        // fakeaddon's scan data lists only the outer FakeAddon class and otheraddon's lists only
        // OtherAddon. FakeAddon.Nested appears in neither, yet a test expects its calls to be
        // credited to fakeaddon.
        ModList.get().addMod("fakeaddon", scan(FakeAddon.class));
        ModList.get().addMod("otheraddon", scan(FakeAddon.OtherAddon.class));
        host = GameHost.start(gameDir);
    }

    /**
     * Builds scan data whose only content is the given class, identified by its ASM Type.
     */
    static ModFileScanData scan(Class<?> type) {
        ModFileScanData data = new ModFileScanData();
        data.getClasses().add(new ModFileScanData.ClassData(Type.getType(type)));
        return data;
    }

    /** The arguments of {@code /setcustomability<N> <name> <chantflow> <abilityname>}; a null value is left out. */
    static CommandContext<CommandSourceStack> args(String name, String abilityName, Double chantFlow) {
        // Map.of is immutable and rejects null values, so the map is copied into a HashMap before
        // the optional arguments go in. A null abilityName or chantFlow leaves its key out, and
        // the procedure then sees a missing argument.
        Map<String, Object> arguments = new HashMap<>(Map.of("name", name));
        if (abilityName != null) arguments.put("abilityname", abilityName);
        if (chantFlow != null) arguments.put("chantflow", chantFlow);
        return new CommandContext<>(new CommandSourceStack(2, host.players), arguments);
    }

    @Test
    void commandsRecordEachSlotForTheTechnique() throws Exception {
        ServerPlayer ann = host.join("Ann", "Foo");
        // setCustomAbilities gives slot N a chant cost of N * 10, so slot 3 is expected as
        // RawSlot("Foo", "Ward", 30).
        host.setCustomAbilities(ann, "Cut", "Dash", "Ward", "Leap", "Burst", "Veil");
        String[] names = {"Cut", "Dash", "Ward", "Leap", "Burst", "Veil"};
        for (int slot = 1; slot <= 6; slot++) {
            assertEquals(new RawAbilityRegistrationTracker.RawSlot("Foo", names[slot - 1], slot * 10),
                    RawAbilityRegistrationTracker.get(ann.m_20148_(), slot, "Foo"));
        }
        // Records are also keyed by technique, so the same player and slot under another technique
        // finds nothing.
        assertNull(RawAbilityRegistrationTracker.get(ann.m_20148_(), 1, "Bar"));
    }

    @Test
    void nothingRecordedWithoutAnArgumentOrVariables() {
        ServerPlayer cid = host.join("Cid", "Foo");
        // the procedure itself fails on the missing argument, after the capture has skipped it
        assertThrows(IllegalArgumentException.class, () -> SetCustomAbility5Procedure.execute(args("Cid", "Burst", null)));
        // With chantflow present but abilityname missing, the capture again records nothing and
        // the procedure throws.
        assertThrows(IllegalArgumentException.class, () -> SetCustomAbility5Procedure.execute(args("Cid", null, 3.0)));
        assertNull(RawAbilityRegistrationTracker.get(cid.m_20148_(), 5, "Foo"));

        // This player is built directly instead of through join, so it has no variables
        // capability. The capture skips it and nothing is recorded.
        ServerPlayer ghost = new ServerPlayer(host.serverLevel, new GameProfile(UUID.randomUUID(), "Ghost"));
        host.players.add(ghost);
        SetCustomAbility4Procedure.execute(args("Ghost", "Leap", 4.0));
        assertNull(RawAbilityRegistrationTracker.get(ghost.m_20148_(), 4, ""));
    }

    @Test
    void nearestAddonFrameWinsAndANestedClassCountsForItsOuterClass() {
        ServerPlayer dee = host.join("Dee", "Foo");
        // The stack runs FakeAddon, then OtherAddon, then the procedure. The frame nearest the
        // procedure belongs to otheraddon, so that mod is expected.
        FakeAddon.setSlot3ThroughOtherAddon(args("Dee", "Ward", 3.0));
        assertEquals("otheraddon", AddonCallerResolver.lastCallerModId(dee.m_20148_(), "Foo"));
        // Nested is in no scan data, so the expected fakeaddon comes from its enclosing class.
        FakeAddon.Nested.setSlot2(args("Dee", "Dash", 2.0));
        assertEquals("fakeaddon", AddonCallerResolver.lastCallerModId(dee.m_20148_(), "Foo"));
        assertNull(AddonCallerResolver.lastCallerModId(dee.m_20148_(), "Bar"));
    }

    @Test
    void aCallerOlderThanThreeSecondsIsIgnored() throws InterruptedException {
        ServerPlayer eve = host.join("Eve", "Baz");
        // The caller is found right after the call, but after sleeping 3100 ms, just past three
        // seconds, the lookup returns null.
        FakeAddon.setSlot1(args("Eve", "Cut", 1.0));
        assertEquals("fakeaddon", AddonCallerResolver.lastCallerModId(eve.m_20148_(), "Baz"));
        Thread.sleep(3100);
        assertNull(AddonCallerResolver.lastCallerModId(eve.m_20148_(), "Baz"));
    }

    @Test
    void aCommittedEntryTakesTheCallersModIdOrIsBackfilledWithIt() throws Exception {
        ServerPlayer fay = host.join("Fay", "Qux");
        FakeAddon.setSlot1(args("Fay", "Cut", 1.0));
        // After ten ticks the registry is expected to have committed the technique, with the
        // caller's mod id attached.
        host.tick(10);
        assertEquals("fakeaddon", AddonTechniqueRegistry.find("Qux").addonModId());

        ServerPlayer gus = host.join("Gus", "Quux");
        // A command run through the dispatcher has no addon class on the stack, so the committed
        // entry has a null mod id.
        host.run(2, "setcustomability1 Gus 1 Strike");
        host.tick(10);
        TechniqueEntry unattributed = AddonTechniqueRegistry.find("Quux");
        assertNull(unattributed.addonModId());
        // A later addon call fills in the missing mod id and keeps the entry's virtual id base
        // unchanged.
        FakeAddon.Nested.setSlot2(args("Gus", "Dash", 2.0));
        host.tick(10);
        TechniqueEntry backfilled = AddonTechniqueRegistry.find("Quux");
        assertEquals("fakeaddon", backfilled.addonModId());
        assertEquals(unattributed.virtualIdBase(), backfilled.virtualIdBase());
    }
}
