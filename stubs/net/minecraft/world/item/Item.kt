// Stand-in for Minecraft 1.20.1's items, item stacks, cooldowns and tooltip flags.
package net.minecraft.world.item

import java.util.function.*
import net.minecraft.nbt.*
import net.minecraft.network.chat.*
import net.minecraft.resources.*
import net.minecraft.world.*
import net.minecraft.world.entity.*
import net.minecraft.world.entity.player.*
import net.minecraft.world.level.*
import net.minecraftforge.client.extensions.common.*
import net.minecraftforge.registries.*

open class Item(val properties: Properties) {
    class Properties {
        var maxStackSize = 64
        fun stacksTo(size: Int) = apply { maxStackSize = size }
    }

    open fun m_6883_(stack: ItemStack, level: Level, entity: Entity, slot: Int, selected: Boolean) {}
    fun inventoryTick(stack: ItemStack, level: Level, entity: Entity, slot: Int, selected: Boolean) = m_6883_(stack, level, entity, slot, selected)
    open fun m_7203_(level: Level, player: Player, hand: InteractionHand): InteractionResultHolder<ItemStack> = InteractionResultHolder.m_19098_(player.getItemInHand(hand))
    fun use(level: Level, player: Player, hand: InteractionHand) = m_7203_(level, player, hand)
    open fun m_7373_(stack: ItemStack, level: Level?, tooltip: MutableList<Component>, flag: TooltipFlag) {}
    fun appendHoverText(stack: ItemStack, level: Level?, tooltip: MutableList<Component>, flag: TooltipFlag) = m_7373_(stack, level, tooltip, flag)
    open fun initializeClient(consumer: Consumer<IClientItemExtensions>) {}
    // Gives the full registry key here, while Minecraft's Item.toString gives only its path.
    override fun toString() = ForgeRegistries.ITEMS.getKey(this).toString()
}

class ItemStack(item: Item?, var count: Int = 1) {
    private val itemOrNull = item
    var tag: CompoundTag? = null
    val isEmpty get() = itemOrNull == null || count <= 0
    val item: Item get() = if (isEmpty) AIR else itemOrNull!!
    fun getOrCreateTag() = tag ?: CompoundTag().also { tag = it }
    fun copyWithCount(count: Int) = if (isEmpty) EMPTY else ItemStack(itemOrNull, count).also { it.tag = tag?.copy() }
    fun copy() = copyWithCount(count)
    fun save(out: CompoundTag) = out.also {
        it.putString("id", if (isEmpty) "minecraft:air" else item.toString())
        // Writes the count as an int here, and of reads it back as an int. Minecraft saves and
        // reads "Count" as a byte.
        it.putInt("Count", count)
        tag?.let { t -> it.put("tag", t.copy()) }
    }
    override fun toString() = if (isEmpty) "empty" else "$count $item${tag?.let { " $it" } ?: ""}"
    fun m_41720_() = item
    fun m_41783_() = tag
    fun m_255036_(count: Int) = copyWithCount(count)

    companion object {
        private val AIR = Item(Item.Properties())
        @JvmField val EMPTY = ItemStack(null, 0)
        fun of(tag: CompoundTag): ItemStack {
            val item = ForgeRegistries.ITEMS.getValue(ResourceLocation(tag.getString("id"))) ?: return EMPTY
            return ItemStack(item, tag.getInt("Count")).also { if (tag.contains("tag")) it.tag = tag.getCompound("tag").copy() }
        }
    }
}

class ItemCooldowns {
    private val until = HashMap<Item, Int>()
    private var ticks = 0
    fun tick() { ticks++ }
    fun m_41519_(item: Item) = (until[item] ?: 0) > ticks
    fun m_41524_(item: Item, duration: Int) { until[item] = ticks + duration }
}

interface TooltipFlag {
    companion object {
        @JvmField val NORMAL = object : TooltipFlag {}
    }
}
