/*
 * Reads a double argument; unlike Brigadier's doubleArg, it takes no min or max bounds.
 */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Stand-in for Brigadier's DoubleArgumentType: a decimal number argument.
 */
public class DoubleArgumentType implements ArgumentType<Double> {
    private DoubleArgumentType() {
    }

    public static DoubleArgumentType doubleArg() {
        return new DoubleArgumentType();
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        String text = reader.readUnquotedString();
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid double '" + text + "'");
        }
    }
}
