// Stand-in for Minecraft 1.20.1's hands, interaction results and menu providers.
package net.minecraft.world

import net.minecraft.network.chat.*
import net.minecraft.world.entity.player.*
import net.minecraft.world.inventory.*

enum class InteractionHand { MAIN_HAND, OFF_HAND }

/**
 * Lacks CONSUME_PARTIAL, which Minecraft 1.20.1 also has.
 */
enum class InteractionResult { SUCCESS, CONSUME, PASS, FAIL }

class InteractionResultHolder<T>(val result: InteractionResult, val `object`: T) {
    companion object {
        fun <T> m_19098_(v: T) = InteractionResultHolder(InteractionResult.PASS, v)
        fun <T> m_19100_(v: T) = InteractionResultHolder(InteractionResult.FAIL, v)
        fun <T> m_19092_(v: T, clientSide: Boolean) = InteractionResultHolder(if (clientSide) InteractionResult.SUCCESS else InteractionResult.CONSUME, v)
    }
}

interface MenuProvider {
    val displayName: Component
    fun createMenu(id: Int, inventory: Inventory, player: Player): AbstractContainerMenu?
}

class SimpleMenuProvider(private val constructor: MenuConstructor, override val displayName: Component) : MenuProvider {
    override fun createMenu(id: Int, inventory: Inventory, player: Player) = constructor.createMenu(id, inventory, player)
}
