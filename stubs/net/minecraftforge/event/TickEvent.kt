// Stand-in for Forge's tick events.
package net.minecraftforge.event

import net.minecraft.world.entity.player.*
import net.minecraftforge.eventbus.api.*

open class TickEvent(@JvmField val phase: Phase) : Event() {
    enum class Phase { START, END }
    class ClientTickEvent(phase: Phase) : TickEvent(phase)
    class PlayerTickEvent(phase: Phase, @JvmField val player: Player) : TickEvent(phase)
}
