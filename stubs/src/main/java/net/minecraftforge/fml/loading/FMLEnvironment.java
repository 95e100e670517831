package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

/**
 * Stand-in for Forge's FMLEnvironment: the dist this game runs as, a client unless the host says otherwise.
 */
public final class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
