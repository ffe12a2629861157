package com.example.sbwhelldiver.entity

import net.minecraft.world.entity.Entity
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3

object SentryExplosion {
    /** A blast through the level at the given point; with damage false it hurts nothing and breaks nothing. */
    fun explode(source: Entity, at: Vec3, radius: Double, destroyBlocks: Boolean, damage: Boolean = true) {
        val interaction = if (damage && destroyBlocks) Level.ExplosionInteraction.BLOCK else Level.ExplosionInteraction.NONE
        source.level().explode(source, at.x, at.y, at.z, if (damage) radius.toFloat() else 0f, interaction)
    }
}
