// Stand-in for Forge's menu types built from the open-screen buffer.
package net.minecraftforge.common.extensions

import net.minecraft.world.inventory.*
import net.minecraftforge.network.*

object IForgeMenuType {
    fun <T : AbstractContainerMenu> create(factory: IContainerFactory<T>) = MenuType(factory)
}
