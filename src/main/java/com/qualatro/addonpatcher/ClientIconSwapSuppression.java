package com.qualatro.addonpatcher;

/**
 * Client-side flag that suppresses the icon swap while set.
 */
public final class ClientIconSwapSuppression
{
    /**
     * volatile, so a write from one thread is visible to readers on another.
     */
    public static volatile boolean suppressed = false;

    private ClientIconSwapSuppression() {
    }
}
