package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's MessageArgument: the rest of the command line as a message.
 */
public class MessageArgument implements ArgumentType<String> {
    private MessageArgument() {
    }

    public static MessageArgument message() {
        return new MessageArgument();
    }

    @Override
    public String parse(StringReader reader) {
        return reader.readRemaining();
    }

    public static Component m_96835_(CommandContext<CommandSourceStack> context, String name) {
        // Gives the raw text, without expanding selectors like @p as Minecraft's MessageArgument
        // does.
        return Component.m_237113_(context.getArgument(name, String.class));
    }
}
