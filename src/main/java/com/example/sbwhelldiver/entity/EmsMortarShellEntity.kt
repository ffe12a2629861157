/*
 * Mortar round whose impact runs only on the server: it sets off a small one-block-radius
 * explosion that neither deals damage nor breaks blocks, then spawns an EMS field entity at the
 * impact point.
 */
package com.example.sbwhelldiver.entity

import com.atsuishio.superbwarfare.entity.projectile.SmallCannonShellEntity
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.EntityType
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3

/**
 * EMS mortar round. Impact makes a small blast without block damage and spawns an EMS field.
 */
class EmsMortarShellEntity(
    type: EntityType<out SmallCannonShellEntity>,
    level: Level
) : MortarShellEntity(type, level) {
    init {
        explosionDamage = 15f
        explosionRadius = 2f
    }

    override fun impact(at: Vec3, destroyBlocks: Boolean) {
        // Client levels are not ServerLevel, so neither the blast nor the field is created there.
        val server = level() as? ServerLevel ?: return
        if (exploded) return
        SentryExplosion.explode(this, at, radius = 1.0, damage = false, destroyBlocks = false)
        MortarFieldEntity.create(server, at, MortarFieldEntity.Kind.EMS)
    }
}
