package com.example.addon;

import com.mojang.brigadier.context.CommandContext;

import cursedfate.procedures.SetCustomAbility1Procedure;
import cursedfate.procedures.SetCustomAbility2Procedure;
import cursedfate.procedures.SetCustomAbility3Procedure;

import net.minecraft.commands.CommandSourceStack;

/** A class of the "fakeaddon" mod that runs Cursed Fate's SetCustomAbility procedures, directly or through another addon. */
public class FakeAddon {
    public static void setSlot1(CommandContext<CommandSourceStack> context) {
        SetCustomAbility1Procedure.execute(context);
    }

    public static void setSlot3ThroughOtherAddon(CommandContext<CommandSourceStack> context) {
        OtherAddon.setSlot3(context);
    }

    /** Not in the scan data itself: it counts for FakeAddon. */
    public static class Nested {
        public static void setSlot2(CommandContext<CommandSourceStack> context) {
            SetCustomAbility2Procedure.execute(context);
        }
    }

    /** A class of the "otheraddon" mod. */
    public static final class OtherAddon {
        static void setSlot3(CommandContext<CommandSourceStack> context) {
            SetCustomAbility3Procedure.execute(context);
        }
    }
}
