/*
 * Tests the client side. PNGs are written into a pack folder and four technique entries are
 * broadcast, with mod ids fooaddon to quxaddon. Ticks then decide which image the custom technique
 * icon shows and which atlas belongs to which technique. icon() reads the top-left pixel of the
 * texture bound to ICON, so each PNG's distinct fill value shows which one was applied.
 */
package com.qualatro.addonpatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.qualatro.addonpatcher.network.AddonPatcherNetwork;
import com.qualatro.addonpatcher.network.TechniqueEntryPacket;

import cursedfate.network.CursedfateModVariables;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.SimpleTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 18 and 19: the custom technique icon and learning which atlas belongs to which addon technique. */
class ClientIconTest {
    static final ResourceLocation ICON = new ResourceLocation("cursedfate", "textures/screens/customtechicon.png");
    /**
     * ARGB fill values for the generated PNGs. They are compared only against each other.
     */
    static final int SHIPPED = 0xFF0000AA;
    static final int FOO_ICON = 0xFF00AA00;
    static final Minecraft MC = Minecraft.m_91087_();
    static GameHost host;
    static Path pack;

    @BeforeAll
    static void start(@TempDir Path gameDir) throws Exception {
        host = GameHost.start(gameDir);
        host.join("Ann", "Foo");
        pack = gameDir.resolve("pack");
        GameHost.writePng(pack, "cursedfate", "textures/screens/customtechicon.png", 8, 8, (x, y) -> SHIPPED);
        GameHost.writePng(pack, "fooaddon", "textures/screens/customtechniqueicon.png", 8, 8, (x, y) -> FOO_ICON);
        GameHost.writePng(pack, "bazaddon", "textures/screens/abilities.png", 28, 14, (x, y) -> 0xFF333333);
        for (String technique : new String[] {"Foo", "Bar", "Baz", "Qux"}) {
            // Each entry gets virtual base 200, six empty slots, and a mod id of the technique in
            // lower case plus "addon".
            TechniqueEntry entry = new TechniqueEntry(technique, 200, new AbilitySlotData[6], technique.toLowerCase() + "addon");
            AddonPatcherNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(), new TechniqueEntryPacket(entry));
        }
    }

    static int icon() {
        // Reads pixel (0, 0) only when a DynamicTexture is bound at ICON. Any other texture, such
        // as SimpleTexture, reads as 0.
        return MC.m_91097_().m_118506_(ICON) instanceof DynamicTexture texture ? texture.m_117991_().m_84985_(0, 0) : 0;
    }

    @Test
    void theIconFollowsTheSameWishForFortyTicksPreferringTheStableTechnique() {
        // The icon changes only once the same wish has held for 40 ticks: still 0 after 39 ticks,
        // Foo's icon on the 40th.
        host.tick(39);
        assertEquals(0, icon());
        host.tick();
        assertEquals(FOO_ICON, icon());
        // If the texture is replaced while the wish is unchanged, the icon is applied again on the
        // very next tick.
        MC.m_91097_().m_118495_(ICON, new SimpleTexture(ICON));
        host.tick();
        assertEquals(FOO_ICON, icon());

        // A stable technique is preferred to the player's own. Bar has no icon file, so after 40
        // ticks the shipped icon appears.
        ClientStableTechnique.set("Bar");
        host.tick(39);
        assertEquals(FOO_ICON, icon());
        host.tick();
        assertEquals(SHIPPED, icon());

        // A tick without a client level clears the stable technique. Forty ticks later the icon
        // follows Foo again.
        MC.f_91073_ = null;
        host.tick();
        MC.f_91073_ = host.clientLevel;
        assertNull(ClientStableTechnique.get());
        host.tick(40);
        assertEquals(FOO_ICON, icon());

        LocalPlayer local = MC.f_91074_;
        MC.m_91097_().m_118495_(ICON, new SimpleTexture(ICON));
        // A tick without a local player restarts the count: 39 ticks later the icon is still 0,
        // and on the 40th it is Foo's.
        MC.f_91074_ = null;
        host.tick();
        MC.f_91074_ = local;
        host.tick(39);
        assertEquals(0, icon());
        host.tick();
        assertEquals(FOO_ICON, icon());
    }

    @Test
    void anAddonAtlasIsLearnedFromTheWorldOrFromItsConventionalPath() throws Exception {
        // A second player using Bar is added, and the abilities texture is bound to fooaddon's
        // skills.png.
        AbstractClientPlayer bea = new AbstractClientPlayer(host.clientLevel, new GameProfile(UUID.randomUUID(), "Bea"));
        bea.attachCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, new CursedfateModVariables.PlayerVariables());
        GameHost.vars(bea).Technique = "Bar";
        host.clientLevel.m_6907_().add(bea);
        ResourceLocation skills = new ResourceLocation("fooaddon", "textures/gui/skills.png");
        MC.m_91097_().m_118495_(new ResourceLocation("cursedfate", "textures/screens/abilities.png"), new SimpleTexture(skills));
        // While a player with Bar is present, the atlas is not credited to Foo, even after 45
        // ticks.
        host.tick(45);
        assertNull(ClientIconSourceRegistry.sourceFor("Foo", "fooaddon"));

        // With only Foo in play, the source is learned on the 40th tick and saved to
        // client_icon_sources.json.
        GameHost.vars(bea).Technique = "Vessel";
        host.tick(39);
        assertNull(ClientIconSourceRegistry.sourceFor("Foo", "fooaddon"));
        host.tick();
        assertEquals(skills, ClientIconSourceRegistry.sourceFor("Foo", "fooaddon"));
        assertTrue(Files.readString(FMLPaths.CONFIGDIR.get().resolve("cursedfate_addon_patcher/client_icon_sources.json"))
                .contains("\"path\": \"textures/gui/skills.png\""));

        // Baz's source is found at the usual path in its own namespace, because that file exists
        // in the pack. A Qux file at another path is not found, even after a tick.
        assertEquals(new ResourceLocation("bazaddon", "textures/screens/abilities.png"), ClientIconSourceRegistry.sourceFor("Baz", "bazaddon"));
        assertNull(ClientIconSourceRegistry.sourceFor("Qux", "quxaddon"));
        GameHost.writePng(pack, "quxaddon", "textures/screens/abiltiies.png", 28, 14, (x, y) -> 0xFF444444);
        host.tick();
        assertNull(ClientIconSourceRegistry.sourceFor("Qux", "quxaddon"));
    }
}
