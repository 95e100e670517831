package cursedfate.client.gui;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * Stand-in for Cursed Fate's main menu screen: its background shows the icon of the ability being bound
 * ({@code AbilityToBind}), cut from the abilities atlas at u = clamp(id * 14, 0, 2086) of a 2100 px wide texture.
 */
public class MainMenuScreen {
    private static final ResourceLocation ABILITIES = new ResourceLocation("cursedfate", "textures/screens/abilities.png");
    private final Player entity;

    public MainMenuScreen(Player entity) {
        this.entity = entity;
    }

    public void m_7286_(GuiGraphics guiGraphics, float partialTicks, int gx, int gy) {
        CursedfateModVariables.PlayerVariables pv = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (pv == null) {
            return;
        }
        int u = Math.max(0, Math.min((int) pv.AbilityToBind * 14, 2086));
        guiGraphics.blit(ABILITIES, gx + 20, gy + 20, u, 0, 14, 14, 2100, 14);
    }
}
