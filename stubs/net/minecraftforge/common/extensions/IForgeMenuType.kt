// Stand-in for Forge's menu types built from the open-screen buffer.
package net.minecraftforge.common.extensions

import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.inventory.MenuType
import net.minecraftforge.network.IContainerFactory

object IForgeMenuType {
    fun <T : AbstractContainerMenu> create(factory: IContainerFactory<T>) = MenuType(factory)
}
