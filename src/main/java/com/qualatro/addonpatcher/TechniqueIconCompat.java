package com.qualatro.addonpatcher;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

// Resolves a technique's icon from the resources of the addon that registered it. Results, including misses, are cached.
public final class TechniqueIconCompat {
    private static final Map<String, ResourceLocation> DYNAMIC_CACHE = new HashMap<>();
    private TechniqueIconCompat() {}

    // returns null if the technique has no addon mod id or the addon doesn't bundle the icon
    public static ResourceLocation resolve(String technique) {
        TechniqueEntry entry = ClientTechniqueRegistry.get(technique);
        String addonModId = entry == null ? null : entry.addonModId();
        if (addonModId == null) {
            return null;
        }
        // The key includes the addon mod id, so the same technique name from different addons is
        // cached separately.
        String cacheKey = technique + "|" + addonModId;
        if (DYNAMIC_CACHE.containsKey(cacheKey))
            return DYNAMIC_CACHE.get(cacheKey);
        // a missing icon is cached as null so the resource lookup runs once per key
        ResourceLocation candidate = new ResourceLocation(addonModId, "textures/screens/customtechniqueicon.png");
        // The icon path is fixed, so an addon has an icon only if it ships exactly this file under
        // its own namespace.
        ResourceLocation resolved = Minecraft.m_91087_().m_91098_().m_213713_(candidate).isPresent() ? candidate : null;
        DYNAMIC_CACHE.put(cacheKey, resolved);
        return resolved;
    }
}
