/*
 * Base for dropped pods. On the server the pod falls at a fixed speed until it touches ground,
 * then switches to ACTIVE, which subclasses wait for. The phase is synched to clients as an
 * ordinal and saved by name.
 */
package com.example.sbwhelldiver.entity

import net.minecraft.nbt.CompoundTag
import net.minecraft.network.syncher.EntityDataAccessor
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3

abstract class AbstractHellpodEntity(type: EntityType<*>, level: Level) : Entity(type, level) {
    enum class Phase { FALLING, ACTIVE }

    var phase: Phase
        get() = Phase.entries[entityData.get(PHASE)]
        set(value) = entityData.set(PHASE, value.ordinal)

    override fun defineSynchedData() = entityData.define(PHASE, Phase.FALLING.ordinal)

    override fun tick() {
        super.tick()
        // Clients never move the pod themselves, and an ACTIVE pod is no longer moved here.
        if (level().isClientSide || phase != Phase.FALLING) return
        // The pod drops straight down at 2.5 blocks a tick, so one spawned 80 blocks up lands in
        // about 32 ticks. move stops it at blocks and sets onGround.
        deltaMovement = Vec3(0.0, -FALL_SPEED, 0.0)
        move(deltaMovement)
        if (onGround) {
            deltaMovement = Vec3.ZERO
            phase = Phase.ACTIVE
        }
    }

    override fun addAdditionalSaveData(tag: CompoundTag) = tag.putString("Phase", phase.name)

    override fun readAdditionalSaveData(tag: CompoundTag) {
        // An unknown or missing name falls back to FALLING.
        phase = Phase.entries.firstOrNull { it.name == tag.getString("Phase") } ?: Phase.FALLING
    }

    companion object {
        private val PHASE: EntityDataAccessor<Int> = SynchedEntityData.defineId(AbstractHellpodEntity::class.java, EntityDataSerializers.INT)
        const val FALL_SPEED = 2.5
    }
}
