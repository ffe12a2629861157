/*
 * Runs the laser as a per-tick state machine driven by advance, moving from OFF through WARMING to
 * FIRING and, at MAX_HEAT, into OVERLOADED. damagePulse, alarm and destroyNow are read between
 * ticks, and save and restore carry the state through a CompoundTag.
 */
package com.example.sbwhelldiver.entity

import net.minecraft.nbt.CompoundTag

/**
 * Tick-driven warmup, heat and overload state for the sentry laser.
 */
class LaserClock {
    enum class State { OFF, WARMING, FIRING, OVERLOADED }

    var state: State = State.OFF
        private set
    var heat: Double = 0.0
        private set
    var warmupLeft: Int = 0
        private set
    var fuseLeft: Int = 0
        private set
    private var damageTick = 0

    /** True on only one tick out of every five while the beam is committed. */
    val damagePulse: Boolean get() = state == State.FIRING && damageTick == 1

    val alarm: Boolean get() = heat >= WARNING_HEAT - 1.0e-6

    val destroyNow: Boolean get() = state == State.OVERLOADED && fuseLeft <= 0

    /** Advances one server tick. Returns true when the beam is active. */
    fun advance(hasTarget: Boolean, aligned: Boolean, coolingPerSecond: Double): Boolean {
        // Neither advance nor stop() ever leaves OVERLOADED. After the fuse is set, destroyNow
        // turns true 20 ticks later.
        if (state == State.OVERLOADED) {
            fuseLeft--
            return false
        }
        if (!hasTarget) {
            state = State.OFF
            warmupLeft = 0
            damageTick = 0
            heat = (heat - coolingPerSecond / 20.0).coerceAtLeast(0.0)
            return false
        }
        if (state == State.OFF) {
            state = State.WARMING
            // Warmup is decremented on this same tick, so a new target costs exactly 10 idle
            // ticks.
            warmupLeft = WARMUP_TICKS
        }
        if (warmupLeft > 0) {
            warmupLeft--
            heat = (heat - coolingPerSecond / 20.0).coerceAtLeast(0.0)
            return false
        }
        // Alignment gates only the start of firing, and once FIRING the beam continues even if aim
        // drifts.
        if (state != State.FIRING && !aligned) {
            heat = (heat - coolingPerSecond / 20.0).coerceAtLeast(0.0)
            return false
        }
        state = State.FIRING
        // Heat rises by 0.4 per tick, so from zero alarm turns true after 500 firing ticks and
        // overload comes at 625.
        heat = (heat + HEAT_PER_SECOND / 20.0).coerceAtMost(MAX_HEAT)
        // The tolerance stops rounding in the summed steps from leaving heat just below the cap.
        if (heat >= MAX_HEAT - 1.0e-6) {
            heat = MAX_HEAT
            state = State.OVERLOADED
            fuseLeft = FUSE_TICKS
            return false
        }
        // damageTick cycles 1..5, so the first firing tick is already a pulse.
        damageTick = damageTick % DAMAGE_INTERVAL_TICKS + 1
        return true
    }

    fun stop() {
        if (state != State.OVERLOADED) {
            state = State.OFF
            warmupLeft = 0
            damageTick = 0
        }
    }

    fun save(tag: CompoundTag) {
        tag.m_128405_("LaserState", state.ordinal)
        tag.m_128347_("LaserHeat", heat)
        tag.m_128405_("LaserWarmup", warmupLeft)
        tag.m_128405_("LaserFuse", fuseLeft)
        tag.m_128405_("LaserDamageTick", damageTick)
    }

    fun restore(tag: CompoundTag) {
        // State is stored by ordinal, so reordering State changes what saved data means.
        state = State.entries[tag.m_128451_("LaserState").coerceIn(0, State.entries.lastIndex)]
        heat = tag.m_128459_("LaserHeat").let { if (it.isFinite()) it.coerceIn(0.0, MAX_HEAT) else 0.0 }
        warmupLeft = tag.m_128451_("LaserWarmup").coerceIn(0, WARMUP_TICKS)
        fuseLeft = tag.m_128451_("LaserFuse").coerceIn(0, FUSE_TICKS)
        damageTick = tag.m_128451_("LaserDamageTick").coerceIn(0, DAMAGE_INTERVAL_TICKS)
        if (heat >= MAX_HEAT - 1.0e-6 && state != State.OVERLOADED) {
            state = State.OVERLOADED
            fuseLeft = FUSE_TICKS
        }
    }

    companion object {
        const val MAX_HEAT = 250.0
        const val WARMUP_TICKS = 10
        const val DAMAGE_INTERVAL_TICKS = 5 // 4 Hz
        const val FUSE_TICKS = 20
        const val SEEK_RANGE = 50.0
        const val BEAM_RANGE = 200.0
        const val DIRECT_DAMAGE = 7.5f
        const val HEAT_PER_SECOND = 8.0
        const val WARNING_HEAT = 200.0

        /**
         * These rates are per second, and advance divides them by 20. The middle rate of 5.0
         * removes 0.25 per tick, taking 800 ticks to cool from 200 to zero.
         */
        fun coolingRate(nether: Boolean, temperature: Float): Double = when {
            nether || temperature >= 1.0f -> 3.5
            temperature <= 0.15f -> 7.5
            else -> 5.0
        }
    }
}
