/*
 * Builds and fires a chained tesla arc for a sentry. chain starts at the first target and keeps
 * jumping to the nearest living target that has not been hit yet, is within JUMP_RANGE and has an
 * unblocked line, until it reaches MAX_VICTIMS or finds no one. discharge then damages each victim
 * on the server only, and stuns and halts those who survive. The range, count, damage and stun
 * values come from TeslaClock's constants.
 */
package com.example.sbwhelldiver.entity

import com.example.sbwhelldiver.effect.FlameDamage
import com.example.sbwhelldiver.init.ModEffects
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.ClipContext
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.HitResult
import net.minecraft.world.phys.Vec3

object TeslaArc {
    /**
     * Dead, removed and spectator entities never qualify, and neither do players in creative mode.
     */
    fun eligible(target: LivingEntity) = target.isAlive && !target.isRemoved && !target.isSpectator &&
        (target !is Player || !target.isCreative)

    /**
     * True only when the ray meets no block collision shape. Fluids are ignored, and the sentry is
     * passed as the entity the ray starts from.
     */
    fun clear(sentry: SentryHellpodEntity, from: Vec3, to: Vec3) =
        sentry.level().clip(ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, sentry)).type == HitResult.Type.MISS

    fun chain(sentry: SentryHellpodEntity, first: LivingEntity): List<LivingEntity> {
        if (!eligible(first)) return emptyList()
        val victims = mutableListOf(first)
        // Each jump goes to the nearest not-yet-hit target in range with a clear line of sight
        while (victims.size < TeslaClock.MAX_VICTIMS) {
            val from = victims.last().boundingBox.center
            // The inflated box is a cube, so the squared-distance test below cuts the search down
            // to a sphere of radius 30 (900 squared). Equal distances are settled by the lower
            // entity id, so the same hop is always chosen.
            val next = sentry.level().getEntitiesOfClass(LivingEntity::class.java, AABB(from, from).inflate(TeslaClock.JUMP_RANGE)) {
                eligible(it) && victims.none { victim -> victim.uuid == it.uuid } && from.distanceToSqr(it.boundingBox.center) <= TeslaClock.JUMP_RANGE * TeslaClock.JUMP_RANGE && clear(sentry, from, it.boundingBox.center)
            }.minWithOrNull(compareBy<LivingEntity> { from.distanceToSqr(it.boundingBox.center) }.thenBy { it.id }) ?: break
            victims += next
        }
        return victims
    }

    fun discharge(sentry: SentryHellpodEntity, victims: List<LivingEntity>) {
        if (sentry.level().isClientSide) return
        // Duplicates and any list longer than MAX_VICTIMS are dropped. Eligibility is checked
        // again because a victim may have died or left after the chain was built.
        victims.distinctBy { it.uuid }.take(TeslaClock.MAX_VICTIMS).forEach { victim ->
            if (eligible(victim)) {
                victim.hurt(FlameDamage.source(victim, "tesla_arc", sentry), TeslaClock.DAMAGE)
                // Only a survivor gets the stun and has its motion zeroed.
                if (victim.isAlive) {
                    victim.addEffect(MobEffectInstance(ModEffects.STUN.get(), TeslaClock.STUN_TICKS, 0, false, true, true))
                    victim.deltaMovement = Vec3.ZERO
                }
            }
        }
    }
}
