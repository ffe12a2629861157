// Stand-in for Forge's client events: keys, clicks, movement input, key mapping and overlay registration.
package net.minecraftforge.client.event

import net.minecraft.client.*
import net.minecraft.client.player.*
import net.minecraft.resources.*
import net.minecraft.world.*
import net.minecraftforge.client.gui.overlay.*
import net.minecraftforge.eventbus.api.*

open class InputEvent : Event() {
    class Key(val key: Int, val scanCode: Int, val action: Int, val modifiers: Int) : InputEvent()

    class InteractionKeyMappingTriggered(private val button: Int, val keyMapping: KeyMapping?, val hand: InteractionHand) : InputEvent() {
        private var swing = true
        val isAttack get() = button == 0
        fun setSwingHand(value: Boolean) { swing = value }
        fun shouldSwingHand() = swing
    }
}

class MovementInputUpdateEvent(val entity: LocalPlayer, val input: Input) : Event()

class RegisterKeyMappingsEvent(private val mappings: MutableList<KeyMapping>) : Event() {
    fun register(mapping: KeyMapping) { mappings += mapping }
}

class RegisterGuiOverlaysEvent(private val modId: String, private val overlays: MutableMap<ResourceLocation, IGuiOverlay>) : Event() {
    fun registerAboveAll(id: String, overlay: IGuiOverlay) { overlays[ResourceLocation(modId, id)] = overlay }
}
