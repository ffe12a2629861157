/*
 * Mod entry point. Its constructor attaches the item, entity, effect and menu deferred registers
 * to the mod event bus, then adds two setup listeners. The registers must be attached here, before
 * the registry events fire. Common setup opens the network channel, and client setup binds the
 * loadout menu type to its screen.
 */
package com.example.sbwhelldiver

import com.example.sbwhelldiver.client.BeaconLoadoutScreen
import com.example.sbwhelldiver.init.ModEffects
import com.example.sbwhelldiver.init.ModEntities
import com.example.sbwhelldiver.init.ModItems
import com.example.sbwhelldiver.init.ModMenus
import com.example.sbwhelldiver.network.BeaconNetwork
import net.minecraft.client.gui.screens.MenuScreens
import net.minecraftforge.fml.common.Mod
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext

@Mod("sbw_helldiver")
class SbwHelldiver {
    init {
        val bus = FMLJavaModLoadingContext.get().modEventBus
        ModItems.ITEMS.register(bus)
        ModEntities.ENTITIES.register(bus)
        ModEffects.EFFECTS.register(bus)
        ModMenus.MENUS.register(bus)
        bus.addListener { _: FMLCommonSetupEvent -> BeaconNetwork.register() }
        bus.addListener { _: FMLClientSetupEvent ->
            MenuScreens.register(ModMenus.LOADOUT.get()) { menu, inventory, title -> BeaconLoadoutScreen(menu, inventory, title) }
        }
    }
}
