package com.qualatro.addonpatcher;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import cursedfate.command.SetCustomAbilityCommand;
import cursedfate.network.CursedfateModVariables;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.IntBinaryOperator;

import javax.imageio.ImageIO;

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

    /** Writes a PNG into the client's pack folder at {@code assets/<namespace>/<path>}, each pixel ARGB from {@code pixel}. */
    public static void writePng(Path packFolder, String namespace, String path, int width, int height, IntBinaryOperator pixel)
            throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, pixel.applyAsInt(x, y));
            }
        }
        Path file = packFolder.resolve("assets").resolve(namespace).resolve(path);
        Files.createDirectories(file.getParent());
        ImageIO.write(image, "png", file.toFile());
        Minecraft.m_91087_().m_91098_().setPackFolder(packFolder);
    }

    public static CursedfateModVariables.PlayerVariables vars(Entity entity) {
        return entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
    }

    /** The client's copy of the local player's variables. */
    public static CursedfateModVariables.PlayerVariables clientVars() {
        return vars(Minecraft.m_91087_().f_91074_);
    }
}
