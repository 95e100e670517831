package com.qualatro.addonpatcher;

// A registered addon technique: name, first virtual ID, and per-slot ability data.
public record TechniqueEntry(
        String technique,
        int virtualIdBase,
        AbilitySlotData[] slots,
        // mod id of the addon this technique came from
        String addonModId
) {}
