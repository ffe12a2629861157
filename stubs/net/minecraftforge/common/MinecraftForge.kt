// Stand-in for Forge's game event bus.
package net.minecraftforge.common

import net.minecraftforge.eventbus.api.*

object MinecraftForge {
    @JvmField val EVENT_BUS = EventBus()
}
