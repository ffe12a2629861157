/*
 * Registers the beacon loadout menu type. Its client factory reads an InteractionHand from the
 * extra open data, so whatever opens this menu on the server must first write the hand into that
 * buffer with writeEnum.
 */
package com.example.sbwhelldiver.init

import com.example.sbwhelldiver.menu.BeaconLoadoutMenu
import net.minecraft.world.InteractionHand
import net.minecraft.world.inventory.MenuType
import net.minecraftforge.common.extensions.IForgeMenuType
import net.minecraftforge.registries.DeferredRegister
import net.minecraftforge.registries.ForgeRegistries
import net.minecraftforge.registries.RegistryObject

object ModMenus {
    val MENUS: DeferredRegister<MenuType<*>> = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "sbw_helldiver")

    val LOADOUT: RegistryObject<MenuType<BeaconLoadoutMenu>> = MENUS.register("beacon_loadout") {
        IForgeMenuType.create { id, inventory, data -> BeaconLoadoutMenu(id, inventory, data.readEnum(InteractionHand::class.java)) }
    }
}
