/*
 * Keeps one player's Cursed Fate state as public fields under one capability key; syncing copies
 * every public field by reflection into the local player's copy in the same process, where the mod
 * sends the values to the client as a network packet.
 */
package cursedfate.network;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.capabilities.Capability;

/**
 * Stand-in for Cursed Fate's player variables: the capability every player carries, with the public fields the
 * addon patcher reads and writes.
 */
public class CursedfateModVariables {
    public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY = new Capability<>();

    /** One player's Cursed Fate state. */
    public static class PlayerVariables {
        public String Technique = "";
        public String Menu = "";
        public boolean InnateMenuOpened = false;
        public double AbilityToCast = 0;
        public double AbilityNumHeld = 0;
        public double AbilityToBind = 0;
        public double MenuAbilitySlotId1, MenuAbilitySlotId2, MenuAbilitySlotId3, MenuAbilitySlotId4, MenuAbilitySlotId5, MenuAbilitySlotId6;
        public String AbilityMenuDescribsion1 = "", AbilityMenuDescribsion2 = "", AbilityMenuDescribsion3 = "",
                AbilityMenuDescribsion4 = "", AbilityMenuDescribsion5 = "", AbilityMenuDescribsion6 = "";
        public double GuiAbilityFlowChant1, GuiAbilityFlowChant2, GuiAbilityFlowChant3, GuiAbilityFlowChant4, GuiAbilityFlowChant5, GuiAbilityFlowChant6;
        public double AbilityNum1, AbilityNum2, AbilityNum3, AbilityNum4, AbilityNum5, AbilityNum6, AbilityNum7, AbilityNum8,
                AbilityNum9, AbilityNum10, AbilityNum11, AbilityNum12, AbilityNum13, AbilityNum14, AbilityNum15, AbilityNum16,
                AbilityNum17, AbilityNum18, AbilityNum19, AbilityNum20, AbilityNum21, AbilityNum22;
        public double AbilityChantFlow1, AbilityChantFlow2, AbilityChantFlow3, AbilityChantFlow4, AbilityChantFlow5,
                AbilityChantFlow6, AbilityChantFlow7, AbilityChantFlow8, AbilityChantFlow9, AbilityChantFlow10,
                AbilityChantFlow11, AbilityChantFlow12, AbilityChantFlow13, AbilityChantFlow14, AbilityChantFlow15,
                AbilityChantFlow16, AbilityChantFlow17, AbilityChantFlow18, AbilityChantFlow19, AbilityChantFlow20,
                AbilityChantFlow21, AbilityChantFlow22;
        public double abilitycooldown1, abilitycooldown2, abilitycooldown3, abilitycooldown4, abilitycooldown5,
                abilitycooldown6, abilitycooldown7, abilitycooldown8, abilitycooldown9, abilitycooldown10,
                abilitycooldown11, abilitycooldown12, abilitycooldown13, abilitycooldown14, abilitycooldown15,
                abilitycooldown16, abilitycooldown17, abilitycooldown18, abilitycooldown19, abilitycooldown20,
                abilitycooldown21, abilitycooldown22;
        public boolean holdability, holdability1, holdability2, holdability3, holdability4, holdability5, holdability6,
                holdability7, holdability8, holdability9, holdability10, holdability11;

        /**
         * Sends these values to the player's client. In this game the client is the local player's, so the values
         * are copied into the local player's variables when {@code entity} is that player on the server side.
         */
        public void syncPlayerVariables(Entity entity) {
            LocalPlayer client = Minecraft.m_91087_().f_91074_;
            // A call on the client side, for another player, or before a world is joined copies
            // nothing.
            if (!(entity instanceof ServerPlayer) || client == null || !client.m_20148_().equals(entity.m_20148_())) {
                return;
            }
            PlayerVariables clientCopy = client.getCapability(PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
            if (clientCopy == null) {
                return;
            }
            try {
                for (Field field : PlayerVariables.class.getFields()) {
                    field.set(clientCopy, field.get(this));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
