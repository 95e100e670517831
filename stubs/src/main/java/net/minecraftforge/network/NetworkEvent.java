package net.minecraftforge.network;

/**
 * Stand-in for Forge's NetworkEvent: what a packet handler receives with a packet.
 */
public class NetworkEvent {
    /** The receiving side's context; the stand-in receives on its main thread, so queued work runs at once. */
    public static class Context {
        private boolean packetHandled;

        public void enqueueWork(Runnable work) {
            work.run();
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }
    }
}
