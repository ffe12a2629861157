// Stand-in for Minecraft 1.20.1's server level and server player.
package net.minecraft.server.level

import net.minecraft.world.entity.player.*
import net.minecraft.world.level.*

class ServerLevel : Level(false)

class ServerPlayer(level: ServerLevel) : Player(level) {
    private var containerCounter = 0
    fun nextContainerCounter() = (containerCounter % 100 + 1).also { containerCounter = it }

    fun closeContainer() {
        doCloseContainer()
        // Clears the client screen directly, while Minecraft sends the client a close-container
        // packet.
        net.minecraft.client.Minecraft.getInstance().setScreen(null)
    }

    fun doCloseContainer() {
        containerMenu.removed(this)
        containerMenu = inventoryMenu
    }

    override fun tick() {
        super.tick()
        if (containerMenu !== inventoryMenu && !containerMenu.stillValid(this)) closeContainer()
    }
}
