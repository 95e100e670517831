package cursedfate.client.screens;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.RenderGuiEvent;

/**
 * Stand-in for Cursed Fate's MainAbilityOverlayType3Overlay: the third hotbar layout, slots 12 to 16 in a column,
 * each icon cut from the abilities atlas at u = clamp(id * 14, 0, 2086) of a 2100 px wide texture.
 */
public class MainAbilityOverlayType3Overlay {
    private static final ResourceLocation ABILITIES = new ResourceLocation("cursedfate", "textures/screens/abilities.png");

    public static void eventHandler(RenderGuiEvent.Pre event) {
        Player entity = Minecraft.m_91087_().f_91074_;
        CursedfateModVariables.PlayerVariables pv = entity == null ? null
                : entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (pv == null) {
            return;
        }
        double[] ids = {pv.AbilityNum12, pv.AbilityNum13, pv.AbilityNum14, pv.AbilityNum15, pv.AbilityNum16};
        for (int i = 0; i < ids.length; i++) {
            int u = Math.max(0, Math.min((int) ids[i] * 14, 2086));
            event.getGuiGraphics().blit(ABILITIES, 8, 8 + i * 18, u, 0, 14, 14, 2100, 14);
        }
    }
}
