/*
 * Flattens one TechniqueEntry into parallel arrays for exactly six ability slots, writes and reads
 * them in a fixed order, and rebuilds the entry on the client for ClientTechniqueRegistry.update.
 * The public constructor runs on the server from a live entry, decode builds the received copy
 * through the private constructor, and handle then runs on the client main thread. Empty slots
 * travel as zeroed values and come back as null slots.
 */
package com.qualatro.addonpatcher.network;

import com.qualatro.addonpatcher.AbilitySlotData;
import com.qualatro.addonpatcher.ClientTechniqueRegistry;
import com.qualatro.addonpatcher.TechniqueEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → Client packet.
 * Carries one TechniqueEntry with all 6 slots serialized.
 * richDescriptionLines is sent per slot.
 */
public class TechniqueEntryPacket {

    private final String technique;
    private final int    virtualIdBase;
    /**
     * A null id is sent as "" and decoded back to null, so an empty id also arrives as null.
     */
    private final String     addonModId;  // owning addon mod id
    private final double[]       nativeIds    = new double[6];
    private final String[]       descriptions = new String[6];
    private final double[]       chantCosts   = new double[6];
    /**
     * Unchecked generic array with one line list per slot, and List.of() for an absent slot.
     */
    private final List<String>[] richDescriptionLines;

    public TechniqueEntryPacket(TechniqueEntry entry) {
        this.technique     = entry.technique();
        this.virtualIdBase = entry.virtualIdBase();
        this.addonModId    = entry.addonModId();
        this.richDescriptionLines = new List[6];
        for (int i = 0; i < 6; i++) {
            // Reads indexes 0 to 5, so entry.slots() must hold at least six elements.
            AbilitySlotData slot = entry.slots()[i];
            // An absent slot is recorded as id 0, an empty description, cost 0 and no lines.
            // handle treats id 0 as the empty-slot marker.
            nativeIds[i]    = slot == null ? 0 : slot.nativeId();
            descriptions[i] = slot == null ? "" : slot.description();
            chantCosts[i]   = slot == null ? 0 : slot.chantCost();
            richDescriptionLines[i] = slot == null ? List.of() : slot.richDescriptionLines();
        }
    }

    private TechniqueEntryPacket(String technique, int virtualIdBase, String addonModId,
                                  double[] nativeIds, String[] descriptions, double[] chantCosts,
                                  List<String>[] richDescriptionLines) {
        this.technique   = technique;
        this.virtualIdBase = virtualIdBase;
        this.addonModId  = addonModId;
        // Copies into this packet's own six-element arrays. The line array is kept by reference.
        System.arraycopy(nativeIds,    0, this.nativeIds,    0, 6);
        System.arraycopy(descriptions, 0, this.descriptions, 0, 6);
        System.arraycopy(chantCosts,   0, this.chantCosts,   0, 6);
        this.richDescriptionLines = richDescriptionLines;
    }

    public static void encode(TechniqueEntryPacket msg, FriendlyByteBuf buf) {
        // This order must mirror decode exactly: technique, virtualIdBase, mod id, then for each
        // slot the id, description, cost, line count and lines. A change on one side needs the
        // same change on the other.
        buf.m_130070_(msg.technique);
        buf.m_130130_(msg.virtualIdBase);
        buf.m_130070_(msg.addonModId == null ? "" : msg.addonModId);
        for (int i = 0; i < 6; i++) {
            buf.writeDouble(msg.nativeIds[i]);
            buf.m_130070_(msg.descriptions[i]);
            buf.writeDouble(msg.chantCosts[i]);
            // Write rich description lines for this slot
            List<String> lines = msg.richDescriptionLines[i];
            // The count prefix tells decode where this slot's lines end and the next slot's fields
            // begin.
            buf.m_130130_(lines.size());
            for (String line : lines) buf.m_130070_(line);
        }
    }

    public static TechniqueEntryPacket decode(FriendlyByteBuf buf) {
        String technique   = buf.m_130277_();
        int virtualIdBase  = buf.m_130242_();
        String addonModId  = buf.m_130277_();
        if (addonModId.isEmpty()) addonModId = null;
        double[] nativeIds    = new double[6];
        String[] descriptions = new String[6];
        double[] chantCosts   = new double[6];
        List<String>[] richDescriptionLines = new List[6];
        for (int i = 0; i < 6; i++) {
            nativeIds[i]    = buf.readDouble();
            descriptions[i] = buf.m_130277_();
            chantCosts[i]   = buf.readDouble();
            int lineCount   = buf.m_130242_();
            // For example, a count of 3 reads three strings and then moves on to the next slot's
            // id.
            List<String> lines = new ArrayList<>(lineCount);
            for (int j = 0; j < lineCount; j++) lines.add(buf.m_130277_());
            richDescriptionLines[i] = lines;
        }
        return new TechniqueEntryPacket(technique, virtualIdBase, addonModId, nativeIds, descriptions, chantCosts, richDescriptionLines);
    }

    public static void handle(TechniqueEntryPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            AbilitySlotData[] slots = new AbilitySlotData[6];
            for (int i = 0; i < 6; i++) {
                // A slot counts as present only when its native id is non-zero. Otherwise slots[i]
                // stays null, which mirrors what the constructor sends for a null slot, so any
                // slot with id 0 arrives empty.
                if (msg.nativeIds[i] != 0) {
                    slots[i] = new AbilitySlotData(msg.nativeIds[i], msg.descriptions[i], msg.chantCosts[i],
                                                   msg.richDescriptionLines[i]);
                }
            }
            // The rebuilt entry keeps the original slot positions, and empty positions stay null.
            ClientTechniqueRegistry.update(new TechniqueEntry(msg.technique, msg.virtualIdBase, slots, msg.addonModId));
        }));
        // Marks the packet handled at once, while the queued work runs later on the main thread.
        ctx.setPacketHandled(true);
    }
}
