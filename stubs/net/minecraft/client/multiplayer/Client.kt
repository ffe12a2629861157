// Stand-in for Minecraft 1.20.1's client level and what the client sends the server.
package net.minecraft.client.multiplayer

import net.minecraft.client.*
import net.minecraft.network.protocol.game.*
import net.minecraft.world.level.*

class ClientLevel : Level(true)

class ClientPacketListener(private val minecraft: Minecraft) {
    fun send(packet: Any) {
        // Only carried-item packets take effect here, while Minecraft sends every packet to the
        // server.
        if (packet is ServerboundSetCarriedItemPacket) minecraft.singleplayerServer.player.inventory.selected = packet.slot
    }
}

class MultiPlayerGameMode(private val minecraft: Minecraft) {
    fun handleInventoryButtonClick(containerId: Int, buttonId: Int) {
        val player = minecraft.singleplayerServer.player
        val menu = player.containerMenu
        if (menu.containerId == containerId && menu.stillValid(player) && menu.clickMenuButton(player, buttonId)) menu.broadcastChanges()
    }
}
