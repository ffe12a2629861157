// Stand-in for Forge's loading context: the mod bus of the mod being constructed.
package net.minecraftforge.fml.javafmlmod

import net.minecraftforge.eventbus.api.*

class FMLJavaModLoadingContext(val modEventBus: EventBus) {
    companion object {
        internal var current: FMLJavaModLoadingContext? = null
        fun get() = current ?: error("no mod is being constructed")
    }
}
