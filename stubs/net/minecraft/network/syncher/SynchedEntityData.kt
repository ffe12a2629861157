// Stand-in for Minecraft 1.20.1's synched entity data: values the server sends to the client copy each tick.
package net.minecraft.network.syncher

import java.util.concurrent.atomic.*
import net.minecraft.world.entity.*
import net.minecraft.world.item.*

class EntityDataAccessor<T>(val id: Int)

class EntityDataSerializer<T>

object EntityDataSerializers {
    @JvmField val INT = EntityDataSerializer<Int>()
    @JvmField val LONG = EntityDataSerializer<Long>()
    @JvmField val ITEM_STACK = EntityDataSerializer<ItemStack>()
}

class SynchedEntityData {
    private val values = HashMap<Int, Any?>()
    fun <T> define(key: EntityDataAccessor<T>, value: T) { values[key.id] = value }
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: EntityDataAccessor<T>): T = values[key.id] as T
    fun <T> set(key: EntityDataAccessor<T>, value: T) { values[key.id] = value }
    fun copyFrom(other: SynchedEntityData) = other.values.forEach { (k, v) -> values[k] = if (v is ItemStack) v.copy() else v }

    companion object {
        private val next = AtomicInteger()
        /**
         * Ids come from one global counter, not counted per entity class as in Minecraft.
         */
        fun <T> defineId(owner: Class<out Entity>, serializer: EntityDataSerializer<T>) = EntityDataAccessor<T>(next.getAndIncrement())
    }
}
