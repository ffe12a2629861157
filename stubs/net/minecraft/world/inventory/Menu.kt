// Stand-in for Minecraft 1.20.1's container menus and menu types.
package net.minecraft.world.inventory

import net.minecraft.network.*
import net.minecraft.world.entity.player.*
import net.minecraftforge.network.*

fun interface MenuConstructor {
    fun createMenu(id: Int, inventory: Inventory, player: Player): AbstractContainerMenu?
}

class MenuType<T : AbstractContainerMenu>(private val factory: IContainerFactory<T>) {
    fun create(id: Int, inventory: Inventory, data: FriendlyByteBuf) = factory.create(id, inventory, data)
}

abstract class AbstractContainerMenu(private val menuType: MenuType<*>?, val containerId: Int) {
    fun getType() = menuType ?: error("the inventory menu has no type")
    abstract fun stillValid(player: Player): Boolean
    open fun clickMenuButton(player: Player, id: Int) = false
    /**
     * Sends nothing here, while Minecraft's sends changed slots and data to the menu's listeners.
     */
    fun broadcastChanges() {}
    open fun removed(player: Player) {}
    fun m_38946_() = broadcastChanges()
}

class InventoryMenu : AbstractContainerMenu(null, 0) {
    override fun stillValid(player: Player) = true
}
