// Stand-in for Forge's setup events.
package net.minecraftforge.fml.event.lifecycle

import net.minecraftforge.eventbus.api.*

class FMLCommonSetupEvent : Event()

class FMLClientSetupEvent : Event()
