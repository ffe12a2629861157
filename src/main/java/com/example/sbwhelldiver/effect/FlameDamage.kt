/*
 * Damage helpers for the flame sentry. A direct jet hit hurts the target with the flame_jet damage
 * type, then sets it burning for BURN_SECONDS.
 */
package com.example.sbwhelldiver.effect

import com.example.sbwhelldiver.entity.FlameClock
import com.example.sbwhelldiver.entity.SentryHellpodEntity
import net.minecraft.core.registries.Registries
import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.LivingEntity

object FlameDamage {
    const val BURN_SECONDS = 5

    /**
     * Looks up sbw_helldiver:<name> among the level's damage types, with the sentry as both the
     * direct and the causing entity. The name must match a damage type the registry holds.
     */
    fun source(victim: Entity, name: String, sentry: SentryHellpodEntity): DamageSource =
        victim.level().damageSources().source(ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation("sbw_helldiver", name)), sentry, sentry)

    fun hit(target: LivingEntity, sentry: SentryHellpodEntity) {
        target.hurt(source(target, "flame_jet", sentry), FlameClock.DIRECT_DAMAGE_PER_JET)
        ignite(target, sentry)
    }

    fun ignite(target: LivingEntity, sentry: SentryHellpodEntity) = target.setSecondsOnFire(BURN_SECONDS)
}
