/*
 * Checks the client-side repair of Cursed Fate's shared abilities atlas. Start writes a pack
 * holding a 2100-pixel base atlas of 150 cells of 14, an addon atlas, a cursedfate_roslon_angel
 * file and a 13986-pixel wide atlas of 999 cells. Before the host starts, it also saves one icon
 * source for Foo. The main test then puts narrower or damaged textures under ATLAS. A tick, a HUD
 * pre-render event or a screen pre-render event must each give back a 999-cell atlas with the
 * right cell colours, and repeated ticks must neither replace it nor leave NativeImages open.
 */
package com.qualatro.addonpatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mojang.blaze3d.platform.NativeImage;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.SimpleTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 17: the atlas guard on the client tick and before the HUD and screens render; job 19's saved sources. */
class SharedAtlasTest {
    static final ResourceLocation ATLAS = new ResourceLocation("cursedfate", "textures/screens/abilities.png");
    static final TextureManager TEXTURES = Minecraft.m_91087_().m_91097_();
    static GameHost host;

    /**
     * A base cell is opaque with its index plus one in the low bits, so cell 0 is 0xFF000001 and
     * never matches the 0 of an empty cell.
     */
    static int base(int cell) {
        return 0xFF000000 | (cell + 1);
    }

    /**
     * Addon cells carry 0x11 in the third byte so they never equal base cells; addon(114) is
     * 0xFF110072.
     */
    static int addon(int cell) {
        return 0xFF110000 | cell;
    }

    @BeforeAll
    static void start(@TempDir Path gameDir) throws Exception {
        // The file is written before GameHost.start so that ClientIconSourceRegistry meets it as a
        // save from an earlier run.
        Path sources = gameDir.resolve("config/cursedfate_addon_patcher/client_icon_sources.json");
        Files.createDirectories(sources.getParent());
        Files.writeString(sources, """
                [{"technique": "Foo", "addonModId": "fooaddon", "namespace": "fooaddon", "path": "textures/gui/skills.png"}]""");
        host = GameHost.start(gameDir);
        host.join("Ann", "Vessel");
        Path pack = gameDir.resolve("pack");
        GameHost.writePng(pack, "cursedfate", "textures/screens/abilities.png", 2100, 14, (x, y) -> base(x / 14));
        // The addon atlas leaves cells 113 and 116 transparent, so those cells must be filled from
        // another source.
        GameHost.writePng(pack, "addon", "textures/screens/abilities.png", 2100, 14,
                (x, y) -> x / 14 == 113 || x / 14 == 116 ? 0 : addon(x / 14));
        // This file paints only cell 113, in 0xFF220000, and is zero everywhere else.
        GameHost.writePng(pack, "cursedfate_roslon_angel", "textures/screens/abiltiies.png", 2100, 14,
                (x, y) -> x / 14 == 113 ? 0xFF220000 : 0);
        GameHost.writePng(pack, "cursedfate", "textures/screens/wide.png", 13986, 14, (x, y) -> base(x / 14));
    }

    static NativeImage atlas() {
        return ((DynamicTexture) TEXTURES.m_118506_(ATLAS)).m_117991_();
    }

    /**
     * Reads pixel (3, 5) inside a cell; for cell 2 that is x = 31.
     */
    static int cell(int cell) {
        return atlas().m_84985_(cell * 14 + 3, 5);
    }

    @Test
    void theAtlasIsWidenedRebuiltAroundAnAddonsRangeAndRefilled() {
        // After the first tick the atlas is 13986 wide, with cells 0 to 149 copied from the
        // 2100-pixel base and cell 150 onward left empty.
        host.tick();
        assertEquals(13986, atlas().m_84982_());
        assertEquals(base(0), cell(0));
        assertEquals(base(149), cell(149));
        assertEquals(0, cell(150));
        // A second tick must keep the same texture object, so a repaired atlas is not rebuilt on
        // every tick.
        AbstractTexture healed = TEXTURES.m_118506_(ATLAS);
        host.tick();
        assertSame(healed, TEXTURES.m_118506_(ATLAS));

        TEXTURES.m_118495_(ATLAS, new SimpleTexture(new ResourceLocation("addon", "textures/screens/abilities.png")));
        // With the addon's file under ATLAS, the HUD pre-render rebuild expects base cells up to
        // 112 and the addon's range 113 to 118. In that range, 113 comes from the angel file and
        // 116 falls back to base because the addon left both empty. Cell 119 returns to base.
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(new GuiGraphics()));
        assertEquals(13986, atlas().m_84982_());
        assertEquals(base(112), cell(112));
        assertEquals(0xFF220000, cell(113));
        assertEquals(addon(114), cell(114));
        assertEquals(base(116), cell(116));
        assertEquals(addon(118), cell(118));
        assertEquals(base(119), cell(119));

        // Copies the wide atlas and zeroes cell 10 and addon cell 115, each 14 by 14 at x = cell *
        // 14.
        NativeImage holed = new NativeImage(NativeImage.Format.RGBA, 13986, 14, false);
        holed.m_85054_(atlas());
        holed.m_84997_(115 * 14, 0, 14, 14, 0);
        holed.m_84997_(10 * 14, 0, 14, 14, 0);
        TEXTURES.m_118495_(ATLAS, new DynamicTexture(holed));
        // A screen pre-render must refill each hole from its own source: 10 from the base file,
        // 115 from the addon file.
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Pre());
        assertEquals(addon(115), cell(115));
        assertEquals(base(10), cell(10));

        TEXTURES.m_118495_(ATLAS, new SimpleTexture(new ResourceLocation("cursedfate", "textures/screens/wide.png")));
        host.tick();
        // The image count is taken after one tick with the wide base file under ATLAS; three more
        // ticks must leave it unchanged, so any image built during repair is closed.
        int open = NativeImage.openImages();
        host.tick(3);
        assertEquals(open, NativeImage.openImages());
    }

    @Test
    void iconSourcesSavedInAnEarlierRunAreAnswered() {
        // Answered from the JSON written in start before the host ran.
        assertEquals(new ResourceLocation("fooaddon", "textures/gui/skills.png"), ClientIconSourceRegistry.sourceFor("Foo", "fooaddon"));
    }
}
