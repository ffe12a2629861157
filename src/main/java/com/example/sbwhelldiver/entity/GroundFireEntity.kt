/*
 * A burning ground patch. For LIFETIME ticks on the server it sets every live entity inside its
 * own bounding box on fire, then removes itself. The box size comes from its registered type. Its
 * age is saved, and create resets the age of nearby patches instead of stacking a new one.
 */
package com.example.sbwhelldiver.entity

import com.example.sbwhelldiver.init.ModEntities
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.level.Level
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3

class GroundFireEntity(type: EntityType<*>, level: Level) : Entity(type, level) {
    private var age = 0

    override fun tick() {
        super.tick()
        if (level().isClientSide) return
        if (++age > LIFETIME) return discard()
        // Fire is reset to BURN_SECONDS every tick, so victims keep burning while inside and for
        // about four seconds after leaving.
        level().getEntitiesOfClass(LivingEntity::class.java, boundingBox) { it.isAlive }.forEach { it.setSecondsOnFire(BURN_SECONDS) }
    }

    override fun addAdditionalSaveData(tag: CompoundTag) = tag.putInt("Age", age)

    override fun readAdditionalSaveData(tag: CompoundTag) { age = tag.getInt("Age") }

    companion object {
        const val LIFETIME = 100
        const val BURN_SECONDS = 4
        const val RENEW_DISTANCE = 0.75

        /** A patch at this spot that burns already is renewed rather than another laid on it. */
        fun create(level: ServerLevel, position: Vec3, sentry: SentryHellpodEntity) {
            // A cube search first, then the distance test keeps only patches within a sphere of
            // RENEW_DISTANCE. Every patch found is renewed.
            val near = level.getEntitiesOfClass(GroundFireEntity::class.java, AABB(position, position).inflate(RENEW_DISTANCE)) {
                it.position().distanceTo(position) <= RENEW_DISTANCE
            }
            if (near.isNotEmpty()) return near.forEach { it.age = 0 }
            level.addFreshEntity(GroundFireEntity(ModEntities.GROUND_FIRE.get(), level).also { it.setPos(position) })
        }
    }
}
