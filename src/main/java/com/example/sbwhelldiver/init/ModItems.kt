/*
 * Registers the single stratagem beacon item, in stacks of one. Its loadout is kept on the stack
 * itself, which BeaconData reads from the held item.
 */
package com.example.sbwhelldiver.init

import com.example.sbwhelldiver.item.BeaconItem
import net.minecraft.world.item.Item
import net.minecraftforge.registries.DeferredRegister
import net.minecraftforge.registries.ForgeRegistries
import net.minecraftforge.registries.RegistryObject

object ModItems {
    val ITEMS: DeferredRegister<Item> = DeferredRegister.create(ForgeRegistries.ITEMS, "sbw_helldiver")
    val STRATAGEM_BEACON: RegistryObject<BeaconItem> = ITEMS.register("stratagem_beacon") { BeaconItem(Item.Properties().stacksTo(1)) }
}
