// Stand-in for Minecraft 1.20.1's statistics.
package net.minecraft.stats

import net.minecraft.world.item.*

data class Stat(val type: StatType, val value: Item)

class StatType(val name: String) {
    fun m_12902_(item: Item) = Stat(this, item)
}

object Stats {
    @JvmField val ITEM_USED = StatType("used")
    val f_12982_ get() = ITEM_USED
}
