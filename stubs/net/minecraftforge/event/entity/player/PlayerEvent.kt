// Stand-in for Forge's player events.
package net.minecraftforge.event.entity.player

import net.minecraft.world.entity.player.*
import net.minecraftforge.eventbus.api.*

open class PlayerEvent(val entity: Player) : Event() {
    class PlayerLoggedOutEvent(player: Player) : PlayerEvent(player)
}
