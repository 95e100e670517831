/*
 * Checks client drawing against the 13986-pixel atlas of 999 cells, each 14 wide. Cursed Fate's
 * four overlays and main menu must draw a virtual id's own cell. GuiGraphics.blit, handed the wide
 * width, must record a texture's real width. Kusakabe's NewShadowStyle icons must turn off only
 * while ClientIconSwapSuppression.suppressed is set. Each check reads the Draw records kept by
 * GuiGraphics.draws().
 */
package com.qualatro.addonpatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.NativeImage;
import com.weakerthanman.kusakabect.client.KusakabeAbilityTexturesClient;

import cursedfate.client.gui.MainMenuScreen;
import cursedfate.client.screens.MainAbilityOverlayOverlay;
import cursedfate.client.screens.MainAbilityOverlayType2Overlay;
import cursedfate.client.screens.MainAbilityOverlayType3Overlay;
import cursedfate.client.screens.QuickAbilityUseOverlay;
import cursedfate.network.CursedfateModVariables;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.RenderGuiEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 20, 21 and 22: the client mixins on Cursed Fate's overlays and menu, GuiGraphics and Kusakabe's icons. */
class WideAtlasDrawTest {
    static final ResourceLocation ATLAS = new ResourceLocation("cursedfate", "textures/screens/abilities.png");
    static GameHost host;
    static ServerPlayer ann;

    @BeforeAll
    static void start(@TempDir Path gameDir) {
        host = GameHost.start(gameDir);
        ann = host.join("Ann", "NewShadowStyle");
    }

    /**
     * Blits one 14 by 14 cell with passedWidth as the texture width and returns the width
     * GuiGraphics recorded for that draw.
     */
    static int width(ResourceLocation texture, int passedWidth) {
        GuiGraphics graphics = new GuiGraphics();
        graphics.blit(texture, 0, 0, 0, 0, 14, 14, passedWidth, 14);
        return graphics.draws().get(0).textureWidth();
    }

    @Test
    void overlaysAndMenuDrawAVirtualIdsOwnCellFromTheWideAtlas() {
        CursedfateModVariables.PlayerVariables pv = GameHost.clientVars();
        // 995 lies past the 150 cells of the base atlas, so only the wide atlas has a cell for it.
        pv.AbilityNum1 = pv.AbilityNum7 = pv.AbilityNum12 = pv.AbilityToCast = pv.AbilityToBind = 995;
        GuiGraphics graphics = new GuiGraphics();
        RenderGuiEvent.Pre event = new RenderGuiEvent.Pre(graphics);
        MainAbilityOverlayOverlay.eventHandler(event);
        MainAbilityOverlayType2Overlay.eventHandler(event);
        MainAbilityOverlayType3Overlay.eventHandler(event);
        QuickAbilityUseOverlay.eventHandler(event);
        new MainMenuScreen(Minecraft.m_91087_().f_91074_).m_7286_(graphics, 0, 0, 0);
        // Indexes 0, 6, 11, 16 and 17 are the first draws of the main overlay, type 2, type 3, the
        // quick-use overlay and the menu, so those five produce 6, 5, 5, 1 and 1 draws.
        List<GuiGraphics.Draw> firstOfEach = List.of(graphics.draws().get(0), graphics.draws().get(6),
                graphics.draws().get(11), graphics.draws().get(16), graphics.draws().get(17));
        for (GuiGraphics.Draw draw : firstOfEach) {
            // Each first draw must sample ATLAS at u = 995 * 14 = 13930 with texture width 13986.
            assertEquals(new GuiGraphics.Draw(ATLAS, 995 * 14, 13986), draw);
        }
        assertEquals(18, graphics.draws().size());
    }

    @Test
    void blitWithTheWideWidthGetsTheTexturesRealWidthExceptForTheAtlas(@TempDir Path pack) throws Exception {
        ResourceLocation dynamic = new ResourceLocation("addon", "textures/dynamic.png");
        Minecraft.m_91087_().m_91097_().m_118495_(dynamic, new DynamicTexture(new NativeImage(NativeImage.Format.RGBA, 64, 14, false)));
        GameHost.writePng(pack, "addon", "textures/file.png", 48, 14, (x, y) -> 0xFF00FF00);

        // The 64-wide dynamic texture and the 48-wide file report their own widths. ATLAS and a
        // missing file keep 13986, and a passed width of 256 is left alone even for the dynamic
        // texture.
        assertEquals(64, width(dynamic, 13986));
        assertEquals(48, width(new ResourceLocation("addon", "textures/file.png"), 13986));
        assertEquals(13986, width(ATLAS, 13986));
        assertEquals(13986, width(new ResourceLocation("addon", "textures/missing.png"), 13986));
        assertEquals(256, width(dynamic, 256));
    }

    @Test
    void kusakabeIconsAreOffOnlyWhileTheSwapIsSuppressed() {
        assertTrue(KusakabeAbilityTexturesClient.usesNewShadowStyleIcons(ann));
        // suppressed is a shared static, so finally resets it even when the assertion fails.
        ClientIconSwapSuppression.suppressed = true;
        try {
            assertFalse(KusakabeAbilityTexturesClient.usesNewShadowStyleIcons(ann));
        } finally {
            ClientIconSwapSuppression.suppressed = false;
        }
        assertTrue(KusakabeAbilityTexturesClient.usesNewShadowStyleIcons(ann));
    }
}
