/*
 * Draws one countdown line for each landed beacon that the local player owns, using the landing
 * time that StratagemBeacon synchs to clients.
 */
package com.example.sbwhelldiver.client

import com.example.sbwhelldiver.entity.StratagemBeacon
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component

/** For each landed beacon that the local player threw: its stratagem and the seconds until the pod is called. */
object BeaconCallHud {
    fun draw(gui: GuiGraphics, partialTick: Float) {
        val mc = Minecraft.getInstance()
        val level = mc.level ?: return
        val player = mc.player ?: return
        // The search box reaches 256 blocks each way. landedAt is -1 while a beacon is in flight,
        // so only landed beacons pass.
        val beacons = level.getEntitiesOfClass(StratagemBeacon::class.java, player.boundingBox.inflate(256.0)) { it.owner === player && it.landedAt >= 0 }
        // The row index counts every listed beacon, so a beacon with no stratagem leaves its row
        // empty.
        beacons.forEachIndexed { row, beacon ->
            val definition = beacon.stratagem ?: return@forEachIndexed
            // Ticks left minus the partial tick, converted to seconds and clamped at zero. For
            // example, 15 ticks left at partialTick 0.5 gives 14.5 / 20 = 0.725, shown as 0.7.
            val seconds = ((beacon.ticksUntilCall(level.gameTime) - partialTick) / 20f).coerceAtLeast(0f)
            val text = Component.translatable("hud.sbw_helldiver.beacon_call", Component.translatable(definition.translation), "%.1f".format(seconds))
            gui.drawString(mc.font, text, mc.window.guiScaledWidth / 2 - 60, mc.window.guiScaledHeight / 2 + 20 + row * 12, 0xF4D35E, true)
        }
    }
}
