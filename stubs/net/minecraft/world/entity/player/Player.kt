// Stand-in for Minecraft 1.20.1's players and their inventory.
package net.minecraft.world.entity.player

import net.minecraft.nbt.*
import net.minecraft.stats.*
import net.minecraft.world.*
import net.minecraft.world.damagesource.*
import net.minecraft.world.entity.*
import net.minecraft.world.inventory.*
import net.minecraft.world.item.*
import net.minecraft.world.level.*

class Inventory(val player: Player) {
    // Slot 36 holds the offhand here, and there are no armour slots. Minecraft's inventory has 41
    // slots, with the offhand at 40.
    private val items = Array(37) { ItemStack.EMPTY }
    var selected = 0
    val containerSize get() = items.size
    fun getItem(slot: Int) = items[slot]
    fun setItem(slot: Int, stack: ItemStack) { items[slot] = stack }
    // Puts the whole stack into the first empty main slot and never merges it with a matching
    // stack. Minecraft's add fills matching stacks first.
    fun add(stack: ItemStack) = (0 until 36).firstOrNull { items[it].isEmpty }?.also { items[it] = stack } != null
    fun setChanged() {}
    fun m_6596_() = setChanged()
}

abstract class Player(level: Level) : LivingEntity(EntityType.PLAYER, level) {
    val inventory = Inventory(this)
    @JvmField val inventoryMenu: AbstractContainerMenu = InventoryMenu()
    @JvmField var containerMenu: AbstractContainerMenu = inventoryMenu
    val cooldowns = ItemCooldowns()
    val stats = HashMap<Stat, Int>()
    var gameMode = GameType.SURVIVAL
    val isCreative get() = gameMode == GameType.CREATIVE
    override val isSpectator get() = gameMode == GameType.SPECTATOR
    override val eyeHeight get() = 1.62

    fun getItemInHand(hand: InteractionHand) = inventory.getItem(if (hand == InteractionHand.MAIN_HAND) inventory.selected else 36)
    val mainHandItem get() = getItemInHand(InteractionHand.MAIN_HAND)
    val offhandItem get() = getItemInHand(InteractionHand.OFF_HAND)
    fun awardStat(stat: Stat) { stats.merge(stat, 1, Int::plus) }

    override fun isInvulnerableTo(source: DamageSource) = isCreative || isSpectator

    override fun die() {
        println("$this dies and respawns")
        health = maxHealth
    }

    override fun tick() {
        super.tick()
        for (slot in 0 until inventory.containerSize) {
            val stack = inventory.getItem(slot)
            if (!stack.isEmpty) stack.item.inventoryTick(stack, level(), this, slot, slot == inventory.selected)
        }
        cooldowns.tick()
    }

    override fun travel() {}

    override fun addAdditionalSaveData(tag: CompoundTag) {}

    val f_36095_ get() = inventoryMenu
    var f_36096_
        get() = containerMenu
        set(value) { containerMenu = value }
    fun m_150109_() = inventory
    fun m_21120_(hand: InteractionHand) = getItemInHand(hand)
    fun m_21205_() = mainHandItem
    fun m_21206_() = offhandItem
    fun m_36335_() = cooldowns
    fun m_36246_(stat: Stat) = awardStat(stat)
}
