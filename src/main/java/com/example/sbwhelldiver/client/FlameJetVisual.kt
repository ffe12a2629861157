/*
 * Simulates a client-side flame jet for sentry hellpods as a pool of short-lived particles, here
 * called parcels. tick is called per sentry and spawns parcels along the muzzle path swept since
 * that sentry's previous tick. advance runs once at the end of each client tick and moves every
 * parcel with drift, buoyancy, block collision and a travel limit. volumeInstances turns the live
 * parcels into a sorted float buffer for drawing. All three share the single parcels list and the
 * per-sentry emitters, and both tick and advance clear them when the level changes.
 */
package com.example.sbwhelldiver.client

import com.example.sbwhelldiver.entity.AbstractHellpodEntity
import com.example.sbwhelldiver.entity.FlameClock
import com.example.sbwhelldiver.entity.SentryHellpodEntity
import java.util.WeakHashMap
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.culling.Frustum
import net.minecraft.util.RandomSource
import net.minecraft.world.level.ClipContext
import net.minecraft.world.level.Level
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.HitResult
import net.minecraft.world.phys.Vec3
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.event.TickEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

@Mod.EventBusSubscriber(value = [Dist.CLIENT], modid = "sbw_helldiver")
object FlameJetVisual {
    /**
     * Parcel kinds; the integer is also written into each render row, so these values must stay as
     * they are.
     */
    private const val CORE = 0
    private const val BODY = 1
    private const val OUTER = 2
    private const val SOOT = 3

    /**
     * age starts negative at emission and counts up by one per tick; the parcel is removed once
     * age reaches life. travelled accumulates path length against limit, and smoked marks a body
     * parcel that has already tried to spawn soot.
     */
    private data class Parcel(
        var position: Vec3,
        var previous: Vec3,
        var velocity: Vec3,
        var age: Double,
        var life: Double,
        val kind: Int,
        val seed: Double,
        val limit: Double,
        var travelled: Double = 0.0,
        var smoked: Boolean = false
    )

    /**
     * Muzzle pose from the previous tick, plus counts of consecutive ticks spent igniting and
     * spraying.
     */
    private data class Emitter(
        var position: Vec3,
        var direction: Vec3,
        var ignition: Int = 0,
        var spraying: Int = 0
    )

    private val parcels = ArrayList<Parcel>()
    /**
     * Weak keys let a sentry that is no longer referenced drop out without explicit removal.
     */
    private val emitters = WeakHashMap<SentryHellpodEntity, Emitter>()
    private var world: Level? = null

    /** Drops all parcels and emitters whenever the tracked level changes. */
    private fun trackLevel(level: Level?) {
        if (world !== level) {
            parcels.clear()
            emitters.clear()
            world = level
        }
    }

    /** Packs the visible parcels into rows of 12 floats, farthest from the camera first. */
    fun volumeInstances(partial: Float, eye: Vec3, culling: Frustum): FloatArray {
        // Parcels belong to the tracked level, so a mismatch with the client's current level
        // yields no rows.
        if (Minecraft.m_91087_().f_91073_ != world) return FloatArray(0)
        val rows = ArrayList<Pair<Double, FloatArray>>()
        for (parcel in parcels) {
            // Seeds are uniform in [0, 1), so about 45% of core and 28% of body parcels are
            // simulated but never drawn.
            if (parcel.kind == CORE && parcel.seed > .55 || parcel.kind == BODY && parcel.seed > .72) continue
            // Subtracting one tick and adding partial interpolates age between the last two ticks,
            // which matches the previous-to-position lerp below.
            val age = (parcel.age - 1.0 + partial).coerceAtLeast(0.0)
            val t = (age / parcel.life).coerceIn(0.0, 1.0)
            // Fades in over the first 10% or 12% of life, then fades out from 72% (soot: 35%). For
            // example, a body parcel at t = 0.86 has (0.86 − 0.72) / 0.28 = 0.5, and smooth gives
            // an alpha of 0.5.
            val alpha = if (parcel.kind == SOOT) smooth(t / .12) * (1.0 - smooth((t - .35) / .65))
                else smooth(t / if (parcel.kind == CORE) .10 else .12) * (1.0 - smooth((t - .72) / .28))
            if (alpha < .003) continue
            val p = parcel.previous.m_165921_(parcel.position, partial.toDouble())
            // Compares squared distance, so parcels farther than 128 blocks are skipped.
            if (p.m_82557_(eye) > 128.0 * 128.0) continue
            val grow = when (parcel.kind) {
                CORE -> .075 + .12 * smooth(t / .70)
                BODY -> .15 + 1.02 * smooth(t / .80)
                OUTER -> .18 + 1.12 * smooth(t / .85)
                else -> .26 + 1.05 * smooth(t / .80)
            }
            val speed = parcel.velocity.m_82553_()
            val length = when (parcel.kind) {
                CORE -> .40 + .17 * speed
                BODY -> .55 + 1.70 * grow + .10 * speed
                OUTER -> grow * (2.4 - .8 * t)
                else -> 1.25 * grow
            }
            val pad = if (parcel.kind == CORE || parcel.kind == BODY) 5.8 else 0.0
            // The test box is inflated by the larger of width and length, plus 5.8 extra for core
            // and body parcels, so stretched shapes near the screen edge are not culled too early.
            if (!culling.m_113029_(AABB(p, p).m_82400_(pad + max(grow, length) * 1.05))) continue
            val dir = if (speed > 1.0E-3) parcel.velocity.m_82490_(1.0 / speed) else Vec3(0.0, 1.0, 0.0)
            val rel = p.m_82546_(eye)
            val anisotropy = when (parcel.kind) {
                CORE -> .65
                BODY -> .52
                OUTER -> .26
                else -> .20
            }
            // Row layout: camera-relative position, unit direction, length, width, life fraction,
            // alpha weighted by kind, kind, seed. The first value of the pair is the squared
            // distance used for sorting.
            rows.add(p.m_82557_(eye) to floatArrayOf(
                rel.f_82479_.toFloat(), rel.f_82480_.toFloat(), rel.f_82481_.toFloat(),
                dir.f_82479_.toFloat(), dir.f_82480_.toFloat(), dir.f_82481_.toFloat(),
                length.toFloat(), grow.toFloat(), t.toFloat(),
                (alpha * anisotropy).toFloat(), parcel.kind.toFloat(), parcel.seed.toFloat()))
        }
        val out = FloatArray(rows.size * 12)
        var at = 0
        // Farthest-first ordering draws distant parcels before near ones, as translucent blending
        // requires.
        rows.sortedByDescending { it.first }.forEach { for (value in it.second) out[at++] = value }
        return out
    }

    private fun smooth(x: Double): Double {
        // Smoothstep with input clamped to [0, 1], so values outside that range saturate at 0 or
        // 1.
        val t = x.coerceIn(0.0, 1.0)
        return t * t * (3 - 2 * t)
    }

    private fun scatter(dir: Vec3, angleDeg: Double, random: RandomSource): Vec3 {
        // Builds two axes perpendicular to dir; when dir is parallel to Y the first cross product
        // degenerates, and X is used instead.
        var axis = dir.m_82537_(Vec3(0.0, 1.0, 0.0)).m_82541_()
        if (axis.m_82556_() < .01) axis = dir.m_82537_(Vec3(1.0, 0.0, 0.0)).m_82541_()
        val right = axis.m_82537_(dir).m_82541_()
        val angle = random.m_188500_() * Math.PI * 2
        // The sqrt of a uniform sample spreads offsets evenly over the disc, with the largest
        // offset giving a cone of half-angle angleDeg.
        val spread = Math.tan(Math.toRadians(angleDeg)) * Math.sqrt(random.m_188500_())
        return dir.m_82549_(axis.m_82490_(Math.cos(angle) * spread)).m_82549_(right.m_82490_(Math.sin(angle) * spread)).m_82541_()
    }

    /** Spawns parcels along the muzzle path swept since the previous tick, based on the sentry's flame state. */
    fun tick(sentry: SentryHellpodEntity) {
        trackLevel(sentry.m_9236_())
        val state = if (sentry.phase == AbstractHellpodEntity.Phase.ACTIVE) sentry.flameState else FlameClock.State.OFF
        val source = sentry.getShootPos("Main", 1f)
        val direction = sentry.getShootVec("Main", 1f).m_82541_()
        // A new emitter starts at the current pose, so the first sweep has zero length.
        val emitter = emitters.getOrPut(sentry) { Emitter(source, direction) }
        val random = sentry.m_9236_().f_46441_
        // Each counter resets to zero on any tick the sentry is in another state.
        emitter.ignition = if (state == FlameClock.State.IGNITING) emitter.ignition + 1 else 0
        emitter.spraying = if (state == FlameClock.State.SPRAYING) emitter.spraying + 1 else 0

        when (state) {
            FlameClock.State.SPRAYING -> {
                emit(emitter, source, direction, random, CORE, 12, false)
                // Body output is halved for the first two spraying ticks.
                emit(emitter, source, direction, random, BODY, if (emitter.spraying < 3) 12 else 24, false)
                // Outer parcels are added only on even entity ticks.
                if (sentry.f_19797_ % 2 == 0) emit(emitter, source, direction, random, OUTER, 2, false)
            }
            FlameClock.State.IGNITING -> {
                // Only from the 14th consecutive igniting tick are short, slow core sparks
                // emitted.
                if (emitter.ignition >= 14) emit(emitter, source, direction, random, CORE, 2, true)
            }
            else -> {}
        }

        // Must run after emitting, because emit interpolates from the stored previous pose toward
        // the current one.
        emitter.position = source
        emitter.direction = direction
        // Parcels are appended, so the oldest are at the front; trimming there keeps the newest
        // 1600.
        if (parcels.size > 1600) parcels.subList(0, parcels.size - 1600).clear()
    }

    fun bounds(sentry: SentryHellpodEntity): AABB? {
        // No bounding volume is supplied for the flame.
        return null
    }

    @SubscribeEvent
    fun advance(event: TickEvent.ClientTickEvent) {
        // Runs only in the END phase and does nothing while paused, but level tracking still runs
        // first so that a level change clears stale state.
        if (event.phase != TickEvent.Phase.END) return
        val mc = Minecraft.m_91087_()
        trackLevel(mc.f_91073_)
        val level = world ?: return
        if (mc.m_91104_()) return
        val spawned = ArrayList<Parcel>()
        val iterator = parcels.iterator()
        while (iterator.hasNext()) {
            val parcel = iterator.next()
            val startAge = parcel.age
            parcel.age += 1.0
            if (parcel.age >= parcel.life) {
                iterator.remove()
                continue
            }
            // Gives the partial first step of a parcel spawned mid-tick. For example, startAge
            // −0.25 gives fraction 0.75; afterwards, fraction is 1.
            val fraction = (1.0 - max(0.0, -startAge)).coerceIn(0.0, 1.0)
            parcel.previous = parcel.position
            val t = (parcel.age / parcel.life).coerceIn(0.0, 1.0)
            // Core parcels keep their launch velocity, while other kinds get damping, sideways
            // sine/cosine wander phased by seed, and an upward push that grows with t.
            if (parcel.kind != CORE) {
                val noise = parcel.seed * Math.PI * 2
                val drift = parcel.age * .23
                val strength = .006 + t * t * .016
                val buoyancy = when (parcel.kind) {
                    BODY -> .008 + t * t * .020
                    OUTER -> .013 + t * t * .027
                    else -> .012 + t * t * .009
                }
                parcel.velocity = parcel.velocity.m_82490_(if (parcel.kind == SOOT) .973 else .994).m_82520_(
                    sin(drift + noise) * strength,
                    buoyancy,
                    cos(drift * .81 + noise) * strength)
            }
            val stepped = parcel.position.m_82549_(parcel.velocity.m_82490_(fraction))
            // Ray-casts the step against block collision shapes only, ignoring fluids.
            val hit = level.m_45547_(ClipContext(parcel.position, stepped, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, null))
            // On a hit the parcel is set just off the face, loses its velocity into the surface,
            // keeps 10% of the sliding part, and gets a push away from the surface and slightly
            // upward.
            if (hit.m_6662_() == HitResult.Type.MISS) parcel.position = stepped else {
                val normal = Vec3.m_82528_(hit.m_82434_().m_122436_())
                parcel.position = hit.m_82450_().m_82549_(normal.m_82490_(.035))
                parcel.velocity = parcel.velocity.m_82546_(normal.m_82490_(parcel.velocity.m_82526_(normal)))
                    .m_82490_(.10).m_82549_(normal.m_82490_(.16)).m_82520_(0.0, .04, 0.0)
                // A life at most 0.65 past the current age ends the parcel on the next advance,
                // because age grows by a whole tick.
                if (parcel.kind != SOOT) parcel.life = minOf(parcel.life, parcel.age + .65)
            }
            val stepDistance = parcel.position.m_82554_(parcel.previous)
            if (parcel.kind != SOOT && parcel.travelled + stepDistance > parcel.limit) {
                // allowed is the share of this step that still fits under limit; the max guards
                // against a zero-length step.
                val allowed = ((parcel.limit - parcel.travelled) / max(1.0E-4, stepDistance)).coerceIn(0.0, 1.0)
                parcel.position = parcel.previous.m_165921_(parcel.position, allowed)
                parcel.velocity = Vec3.f_82478_
                parcel.life = minOf(parcel.life, parcel.age + .65)
            }
            parcel.travelled += parcel.position.m_82554_(parcel.previous)
            // Each body parcel is checked for soot only once, either past 60% of life or with
            // under 3 ticks left.
            if (parcel.kind == BODY && !parcel.smoked && (t > .6 || parcel.life - parcel.age < 3)) {
                parcel.smoked = true
                val r = (parcel.seed * 7.13) % 1.0
                // Only seeds below 0.16 spawn soot; r reuses the seed's fractional scaling, giving
                // a life of 18 to 30 ticks.
                if (parcel.seed < .16) spawned.add(Parcel(parcel.position, parcel.position,
                    parcel.velocity.m_82490_(.035).m_82520_(0.0, .19, 0.0), 0.0, 18.0 + r * 12.0, SOOT, r, 100.0))
            }
        }
        // New soot is added after the loop, because adding during iteration would break the
        // iterator.
        parcels.addAll(spawned)
    }

    private fun emit(emitter: Emitter, source: Vec3, dir: Vec3, random: RandomSource, kind: Int, count: Int, ignition: Boolean) {
        for (i in 0 until count) {
            // Sample points at the centres of count equal slices. For example, count 12 gives u
            // from 0.042 to 0.958.
            val u = (i + .5) / count
            // Position and axis are interpolated along the sweep from the previous tick's muzzle
            // pose to the current one.
            val p = emitter.position.m_165921_(source, u)
            val axis = emitter.direction.m_165921_(dir, u).m_82541_()
            val angle = when (kind) { CORE -> .60; BODY -> 4.0; else -> 3.0 }
            val speed = when (kind) {
                CORE -> 3.0
                BODY -> 3.60 + random.m_188500_() * .60
                else -> 3.60 + random.m_188500_() * .60
            }
            val life = if (kind == CORE) 2.0 + random.m_188500_() * .5 else 11.5 + random.m_188500_() * 2.5
            val vector = scatter(axis, angle, random)
            // Ignition sparks are capped at 1.8 blocks of travel and use a fixed speed of 0.28 and
            // a life of 4; spray parcels use the range from FlameClock.
            val limit = if (ignition) 1.8 else FlameClock.RANGE
            // Initial age −u makes parcels from later in the sweep take a shorter first step in
            // advance.
            parcels.add(Parcel(p, p, vector.m_82490_(if (ignition) .28 else speed), -u,
                if (ignition) 4.0 else life, kind, random.m_188500_(), limit))
        }
    }
}
