/*
 * A mine that, when detonated, leaves the level and sets off a 2.5 radius blast that hurts
 * entities but breaks no blocks. Any later call returns at the isRemoved check.
 */
package com.example.sbwhelldiver.entity

import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.level.Level

class AntiPersonnelMineEntity(type: EntityType<*>, level: Level) : Entity(type, level) {
    fun detonate() {
        if (isRemoved) return
        discard()
        SentryExplosion.explode(this, position(), RADIUS, false)
    }

    companion object {
        const val RADIUS = 2.5
    }
}
