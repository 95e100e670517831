package com.weakerthanman.kusakabect.procedures;

import com.weakerthanman.kusakabect.helpers.CursedFateBridge;
import com.weakerthanman.kusakabect.helpers.KusakabeRuntimeState;

import net.minecraft.world.entity.Entity;

/**
 * Stand-in for the Kusakabe addon's per-tick player procedure: a player whose technique is not Kusakabe's loses
 * all Kusakabe state; a Kusakabe player builds maculation while holding an ability, has the state ticked, and
 * sees Kusakabe's menu while Cursed Fate's innate menu is open.
 */
public class PlayerTicksProcedure {
    public static void execute(Entity entity) {
        if (entity == null) {
            return;
        }
        if (!CursedFateBridge.isKusakabe(entity)) {
            KusakabeRuntimeState.clearAll(entity);
            return;
        }
        long now = CursedFateBridge.serverTick(entity);
        if (CursedFateBridge.readBool(entity, "holdability")) {
            KusakabeRuntimeState.maculate(entity, now);
        }
        KusakabeRuntimeState.tick(entity, now);
        KusakabeRuntimeState.showMenu(entity, CursedFateBridge.readBool(entity, "InnateMenuOpened"));
    }
}
