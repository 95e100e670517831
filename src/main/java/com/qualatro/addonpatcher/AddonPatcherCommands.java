package com.qualatro.addonpatcher;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Debug-only {@code /cursedfate} commands. Currently exposes:
 * <ul>
 *     <li>{@code /cursedfate debug <target>} — clear every action-bar slot
 *         (ability, chant flow and cooldown) of the target player.</li>
 * </ul>
 *
 * <p>All commands require permission level 2.
 */
@Mod.EventBusSubscriber
public final class AddonPatcherCommands {

    /** Number of action-bar slots cleared by the debug command. */
    private static final int MAX_ABILITY_NUM_SLOTS = 22;

    private AddonPatcherCommands() {}

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        // Level 2 is required on both the root and the debug node, so debug stays restricted even
        // if the root's requirement is loosened.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("cursedfate")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("debug")
                        .requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                .executes(ctx -> {
                                    ServerPlayer target = EntityArgument.m_91474_(ctx, "target");
                                    clearHotbar(target);
                                    // Returns 1 as the command result after the hotbar is cleared.
                                    return 1;
                                }))
                );

        event.getDispatcher().register(root);
    }

    /**
     * Zero every {@code AbilityNum<N>} / {@code AbilityChantFlow<N>} /
     * {@code abilitycooldown<N>} field for {@code player}, sync the cleared state
     * to the client and notify the player.
     */
    private static void clearHotbar(ServerPlayer player) {
        player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .ifPresent(pv -> {
                    // Each of the 22 slots has three fields; any field that is missing is skipped
                    // individually.
                    for (int i = 1; i <= MAX_ABILITY_NUM_SLOTS; i++) {
                        clearField(pv, "AbilityNum" + i);
                        clearField(pv, "AbilityChantFlow" + i);
                        clearField(pv, "abilitycooldown" + i);
                    }
                    // A single sync after all fields are zeroed, so the client gets the cleared
                    // state at once.
                    pv.syncPlayerVariables(player);
                });
        // The notice is sent to the target player, not to the command source.
        player.m_5661_(Component.m_237113_(
                "Cleared ability hotbar for " + player.m_36316_().getName()), true);
    }

    /** Reflectively zero one public double field by name; missing fields are skipped. */
    private static void clearField(CursedfateModVariables.PlayerVariables pv, String fieldName) {
        try {
            // The value 0.0D is boxed before set; a NoSuchFieldException for a missing name is
            // swallowed.
            pv.getClass().getField(fieldName).set(pv, 0.0D);
        } catch (ReflectiveOperationException ignored) {
        }
    }
}
