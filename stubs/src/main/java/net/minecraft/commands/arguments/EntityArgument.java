package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Stand-in for Minecraft's EntityArgument: a player named on the command line, found among the source's players
 * when the command runs.
 */
public class EntityArgument implements ArgumentType<String> {
    private EntityArgument() {
    }

    public static EntityArgument m_91466_() {
        return new EntityArgument();
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        // Reads one bare name, whereas Minecraft's EntityArgument also parses selectors such as @p
        // and UUIDs.
        String name = reader.readUnquotedString();
        if (name.isEmpty()) {
            throw new CommandSyntaxException("Expected a player name");
        }
        return name;
    }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String wanted = context.getArgument(name, String.class);
        for (ServerPlayer player : context.getSource().players()) {
            if (player.m_36316_().getName().equals(wanted)) {
                return player;
            }
        }
        throw new CommandSyntaxException("No player was found");
    }

    /**
     * Finds players only, where Minecraft's lookup can return any kind of entity.
     */
    public static Entity m_91452_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return m_91474_(context, name);
    }
}
