package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/**
 * Stand-in for Forge's ScreenEvent: an event about the open GUI screen.
 */
public class ScreenEvent extends Event {
    /** The screen is drawn. */
    public static class Render extends ScreenEvent {
        /** Posted before the screen is drawn. */
        public static class Pre extends Render {
        }
    }
}
