package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.world.entity.Entity;

/**
 * Stand-in for Cursed Fate's ability description procedure: one line of the description of the ability the
 * player is binding ({@code AbilityToBind}) in the innate menu. A custom ability (113..118) reads its slot's
 * description and chant flow; any other ability has a one-line name.
 */
public class AbilityReturnDescrisionProcedure {
    public static String execute(Entity entity, double returntextline) {
        if (entity == null) {
            return "";
        }
        CursedfateModVariables.PlayerVariables pv = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (pv == null || !"Innate".equals(pv.Menu)) {
            return "";
        }
        int id = (int) pv.AbilityToBind;
        if (id >= 113 && id <= 118) {
            int slot = id - 112;
            if (returntextline == 1) {
                return CustomAbilitySlots.read(pv, "AbilityMenuDescribsion", slot).toString();
            }
            if (returntextline == 2) {
                return "Chant flow: " + CustomAbilitySlots.read(pv, "GuiAbilityFlowChant", slot);
            }
            return "";
        }
        return returntextline == 1 ? "Ability " + id : "";
    }
}
