package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

/**
 * Stand-in for Forge's ServerStartingEvent: the server is about to accept players.
 */
public class ServerStartingEvent extends Event {
}
