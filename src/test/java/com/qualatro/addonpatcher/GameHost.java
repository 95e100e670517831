package com.qualatro.addonpatcher;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import cursedfate.command.SetCustomAbilityCommand;
import cursedfate.network.CursedfateModVariables;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.forgespi.language.ModFileScanData;

/**
 * The host's part, for the tests and the example: loads the mod as Forge does, then plays the game on the stand-in,
 * a client with its integrated server. The first player to join is the one this client plays as.
 */
public final class GameHost {
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    public final Level serverLevel = new Level(false);
    public final ClientLevel clientLevel = new ClientLevel();
    public final List<ServerPlayer> players = new ArrayList<>();

    /** Loads the mod in {@code gameDir} beside the mods named in {@code loadedMods} and starts the server. */
    public static GameHost start(Path gameDir, String... loadedMods) {
        FMLPaths.setGameDir(gameDir);
        for (String modId : loadedMods) {
            ModList.get().addMod(modId, new ModFileScanData());
        }
        new AddonPatcherAddon();
        MinecraftForge.EVENT_BUS.register(AddonTechniqueRegistry.class);
        MinecraftForge.EVENT_BUS.register(AddonAbilityCastTranslator.class);
        MinecraftForge.EVENT_BUS.register(AddonPatcherCommands.class);
        if (FMLEnvironment.dist == Dist.CLIENT) {
            MinecraftForge.EVENT_BUS.register(SharedTextureGuardian.class);
        }
        MinecraftForge.EVENT_BUS.register(SetCustomAbilityCommand.class);
        GameHost host = new GameHost();
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent());
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(host.dispatcher));
        return host;
    }

    /** A player joins with {@code technique}; the client gets a copy of the player in its level. */
    public ServerPlayer join(String name, String technique) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer player = new ServerPlayer(serverLevel, profile);
        player.attachCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, new CursedfateModVariables.PlayerVariables());
        Minecraft mc = Minecraft.m_91087_();
        AbstractClientPlayer clientPlayer = mc.f_91074_ == null ? new LocalPlayer(clientLevel, profile) : new AbstractClientPlayer(clientLevel, profile);
        clientPlayer.attachCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, new CursedfateModVariables.PlayerVariables());
        clientLevel.m_6907_().add(clientPlayer);
        mc.f_91073_ = clientLevel;
        if (clientPlayer instanceof LocalPlayer local) {
            mc.f_91074_ = local;
        }
        players.add(player);
        vars(player).Technique = technique;
        vars(player).syncPlayerVariables(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void leave(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        players.remove(player);
    }

    /** One game tick: each player's START and END on the server, then the client's. */
    public void tick() {
        serverLevel.advanceTime();
        clientLevel.advanceTime();
        for (ServerPlayer player : List.copyOf(players)) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    public void tick(int times) {
        for (int i = 0; i < times; i++) {
            tick();
        }
    }

    /** Runs a command line as a source of {@code permissionLevel}. */
    public int run(int permissionLevel, String command) throws CommandSyntaxException {
        return dispatcher.execute(command, new CommandSourceStack(permissionLevel, players));
    }

    /** Sets the six custom abilities through Cursed Fate's commands, {@code <name> <chant cost>} each. */
    public void setCustomAbilities(ServerPlayer player, String... descriptions) throws CommandSyntaxException {
        for (int slot = 1; slot <= descriptions.length; slot++) {
            run(2, "setcustomability" + slot + " " + player.m_36316_().getName() + " " + (slot * 10) + " " + descriptions[slot - 1]);
        }
    }

    public static CursedfateModVariables.PlayerVariables vars(Entity entity) {
        return entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
    }

    /** The client's copy of the local player's variables. */
    public static CursedfateModVariables.PlayerVariables clientVars() {
        return vars(Minecraft.m_91087_().f_91074_);
    }
}
