/*
 * A lingering area that, for LIFETIME ticks (160) on the server, stuns each live entity within
 * RADIUS of its position, then removes itself. Kind has a single entry, EMS, and is saved by name
 * together with the age.
 */
package com.example.sbwhelldiver.entity

import com.example.sbwhelldiver.init.ModEffects
import com.example.sbwhelldiver.init.ModEntities
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.level.Level
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3

class MortarFieldEntity(type: EntityType<*>, level: Level) : Entity(type, level) {
    enum class Kind { EMS }

    var kind = Kind.EMS
    private var age = 0

    override fun tick() {
        super.tick()
        if (level().isClientSide) return
        if (++age > LIFETIME) return discard()
        // A cube query followed by a sphere test of radius 4, matching the 8-wide type registered
        // in ModEntities. A 10-tick STUN is reapplied every tick, so it lasts while the entity
        // stays inside and ends about half a second after it leaves.
        level().getEntitiesOfClass(LivingEntity::class.java, AABB(position(), position()).inflate(RADIUS)) { it.isAlive && it.position().distanceTo(position()) <= RADIUS }
            .forEach { it.addEffect(MobEffectInstance(ModEffects.STUN.get(), STUN_TICKS, 0, false, true, true)) }
    }

    override fun addAdditionalSaveData(tag: CompoundTag) {
        tag.putString("Kind", kind.name)
        tag.putInt("Age", age)
    }

    override fun readAdditionalSaveData(tag: CompoundTag) {
        // An unknown kind name falls back to EMS. A missing Age restarts the countdown at 0.
        kind = Kind.entries.firstOrNull { it.name == tag.getString("Kind") } ?: Kind.EMS
        age = tag.getInt("Age")
    }

    companion object {
        const val LIFETIME = 160
        const val RADIUS = 4.0
        const val STUN_TICKS = 10

        fun create(level: ServerLevel, position: Vec3, kind: Kind) {
            level.addFreshEntity(MortarFieldEntity(ModEntities.MORTAR_FIELD.get(), level).also { it.kind = kind; it.setPos(position) })
        }
    }
}
