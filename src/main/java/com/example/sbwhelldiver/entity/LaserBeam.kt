/*
 * Casts the sentry laser. trace stops a ray of BEAM_RANGE at block colliders, then finds the
 * closest living entity and then the closest mine crossing that ray. fire applies the result. A
 * winning mine clears the living target, so a returned Trace names at most one struck thing.
 */
package com.example.sbwhelldiver.entity

import com.example.sbwhelldiver.effect.FlameDamage
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.level.ClipContext
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3

/** Traces the sentry's laser beam and applies its effects. */
object LaserBeam {
    /**
     * end is the nearest hit point, or the block stop point when nothing else was struck first.
     */
    data class Trace(
        val end: Vec3,
        val target: LivingEntity?,
        val mine: AntiPersonnelMineEntity? = null
    )

    /** Trace from origin to a fixed 200-block beam endpoint. */
    fun trace(sentry: SentryHellpodEntity, origin: Vec3, direction: Vec3): Trace {
        val dir = direction.m_82541_()
        val requestedEnd = origin.m_82549_(dir.m_82490_(LaserClock.BEAM_RANGE))
        val blockEnd = sentry.m_9236_().m_45547_(
            ClipContext(origin, requestedEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, sentry)
        ).m_82450_()
        /**
         * Seeding with the block stop point means an entity counts only if the beam reaches it
         * before a block.
         */
        var nearest = blockEnd
        var target: LivingEntity? = null
        sentry.m_9236_().m_6443_(
            LivingEntity::class.java,
            AABB(origin, blockEnd).m_82400_(0.08)
        ) { it.m_6084_() && !it.m_5833_() }.forEach { candidate ->
            val bounds = candidate.m_20191_().m_82400_(0.05)
            // An origin inside a candidate's padded box counts as a hit at the origin itself.
            val hit = if (bounds.m_82390_(origin)) origin else bounds.m_82371_(origin, blockEnd).orElse(null)
            // With <=, the later candidate wins a tie.
            if (hit != null && origin.m_82557_(hit) <= origin.m_82557_(nearest)) {
                nearest = hit
                target = candidate
            }
        }

        /**
         * Mines are compared against the nearest point left by the entity pass, so a mine wins
         * only when it is at least as close as the living hit.
         */
        var mine: AntiPersonnelMineEntity? = null
        sentry.m_9236_().m_6443_(
            AntiPersonnelMineEntity::class.java,
            AABB(origin, blockEnd).m_82400_(0.08)
        ) { !it.m_213877_() }.forEach { candidate ->
            val bounds = candidate.m_20191_().m_82400_(0.05)
            val hit = if (bounds.m_82390_(origin)) origin else bounds.m_82371_(origin, blockEnd).orElse(null)
            if (hit != null && origin.m_82557_(hit) <= origin.m_82557_(nearest)) {
                nearest = hit
                target = null
                mine = candidate
            }
        }
        return Trace(nearest, target, mine)
    }

    /** Detonates a struck mine, hurts the target on damage pulses and ignites it. */
    fun fire(sentry: SentryHellpodEntity, hit: Trace, damagePulse: Boolean) {
        hit.mine?.detonate()
        val target = hit.target ?: return
        if (damagePulse) {
            target.m_6469_(FlameDamage.source(target, "laser_beam", sentry), LaserClock.DIRECT_DAMAGE)
        }
        // Ignition runs on every call with a target, while direct damage lands only on pulse
        // ticks.
        FlameDamage.ignite(target, sentry)
    }
}
