// Stand-in for Minecraft 1.20.1's container screen: a centred panel whose closing closes the menu.
package net.minecraft.client.gui.screens.inventory

import net.minecraft.client.gui.screens.*
import net.minecraft.network.chat.*
import net.minecraft.world.entity.player.*
import net.minecraft.world.inventory.*

abstract class AbstractContainerScreen<T : AbstractContainerMenu>(val menu: T, val playerInventory: Inventory, title: Component) : Screen(title) {
    protected var imageWidth = 176
    protected var imageHeight = 166
    protected var leftPos = 0
    protected var topPos = 0

    override fun init() {
        leftPos = (width - imageWidth) / 2
        topPos = (height - imageHeight) / 2
    }

    override fun onClose() {
        minecraft.player?.closeContainer()
        super.onClose()
    }
}
