// Stand-in for Minecraft 1.20.1's local player, walking by its movement input.
package net.minecraft.client.player

import kotlin.math.*
import net.minecraft.client.*
import net.minecraft.client.multiplayer.*
import net.minecraft.world.entity.player.*
import net.minecraft.world.phys.*

class Input {
    var leftImpulse = 0f
    var forwardImpulse = 0f
    var up = false
    var down = false
    var left = false
    var right = false
}

class LocalPlayer(level: ClientLevel) : Player(level) {
    val input = Input()

    override fun tick() {
        super.tick()
        val rad = Math.toRadians(yRot.toDouble())
        val forward = input.forwardImpulse * 0.2
        val left = input.leftImpulse * 0.2
        // Moves a fixed 0.2 a tick with no acceleration or friction, unlike Minecraft's player
        // movement.
        if (forward != 0.0 || left != 0.0) move(Vec3(left * cos(rad) - forward * sin(rad), 0.0, forward * cos(rad) + left * sin(rad)))
    }

    fun closeContainer() {
        Minecraft.getInstance().singleplayerServer.player.doCloseContainer()
        containerMenu = inventoryMenu
        Minecraft.getInstance().setScreen(null)
    }
}
