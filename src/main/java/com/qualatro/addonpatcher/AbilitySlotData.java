package com.qualatro.addonpatcher;

import java.util.List;

/**
 * Data for one ability slot (0-5) within an addon technique entry.
 *
 * @param nativeId              the real upstream ability ID the slot translates to
 * @param description           the slot's description
 * @param chantCost             the slot's chant cost
 * @param richDescriptionLines  extra description lines; empty by default
 */
public record AbilitySlotData(
        double nativeId,
        String description,
        double chantCost,
        List<String> richDescriptionLines) {

    /**
     * Form for slots without extra text; richDescriptionLines becomes an immutable empty list.
     */
    public AbilitySlotData(double nativeId, String description, double chantCost) {
        this(nativeId, description, chantCost, List.of());
    }
}
