/*
 * Server side of the loadout picker. The client screen sends button ids, and for each one the menu
 * checks that the beacon is still in the stored hand before BeaconData toggles that stratagem on
 * the stack.
 */
package com.example.sbwhelldiver.menu

import com.example.sbwhelldiver.init.ModMenus
import com.example.sbwhelldiver.item.BeaconItem
import com.example.sbwhelldiver.stratagem.BeaconData
import com.example.sbwhelldiver.stratagem.Stratagems
import net.minecraft.world.InteractionHand
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu

/** A menu without slots: button i toggles stratagem i in the loadout of the beacon in hand. */
class BeaconLoadoutMenu(id: Int, inventory: Inventory, val hand: InteractionHand) : AbstractContainerMenu(ModMenus.LOADOUT.get(), id) {
    override fun stillValid(player: Player) = player.getItemInHand(hand).item is BeaconItem

    override fun clickMenuButton(player: Player, id: Int): Boolean {
        // Ids outside Stratagems.ALL are rejected before the held item is read.
        val definition = Stratagems.ALL.getOrNull(id) ?: return false
        return stillValid(player) && BeaconData.toggle(player.getItemInHand(hand), definition)
    }
}
