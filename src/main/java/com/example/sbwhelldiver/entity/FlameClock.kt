/*
 * Pure tick-driven state machine that gates the flamethrower turret: the caller runs advance once
 * per tick with the time, target, alignment and ammo, and fires a jet only when it returns true. A
 * new target starts IGNITION_TICKS of warmup, after which jets come at most every JET_INTERVAL
 * ticks while spraying. The clock shuts off when ammo drops below one jet or no target has been
 * seen for IDLE_TICKS. save and restore store timers as offsets from now, so they survive a shift
 * in the clock base.
 */
package com.example.sbwhelldiver.entity

import net.minecraft.nbt.CompoundTag

/**
 * Pure ignition/idle clock for the flamethrower turret.
 *
 * Fire alignment controls the actual jet only; starting/maintaining the pilot light does not.
 */
class FlameClock {
    enum class State { OFF, IGNITING, READY, SPRAYING }

    var state: State = State.OFF
        private set

    private var readyAt: Long = 0L
    private var lastCombat: Long = 0L
    private var nextJet: Long = 0L

    fun advance(now: Long, hasTarget: Boolean, aligned: Boolean, ammo: Int): Boolean {
        if (ammo < AMMO_PER_JET) {
            reset()
            return false
        }

        if (state == State.OFF) {
            if (!hasTarget) return false
            state = State.IGNITING
            readyAt = now + IGNITION_TICKS
            nextJet = readyAt
            lastCombat = now
        }

        if (hasTarget) lastCombat = now
        // Example: losing the target at tick 100 keeps the clock lit until tick 340, so a target
        // found before then skips ignition.
        if (!hasTarget && now - lastCombat >= IDLE_TICKS) {
            reset()
            return false
        }
        if (now < readyAt) {
            state = State.IGNITING
            return false
        }

        // Alignment is needed only to start spraying; once spraying, any target keeps it going.
        state = if (hasTarget && (aligned || state == State.SPRAYING)) {
            State.SPRAYING
        } else {
            State.READY
        }
        if (state != State.SPRAYING || now < nextJet) return false

        nextJet = now + JET_INTERVAL
        return true
    }

    fun reset() {
        state = State.OFF
        readyAt = 0L
        lastCombat = 0L
        nextJet = 0L
    }

    fun save(tag: CompoundTag, now: Long) {
        tag.putInt("FlameState", state.ordinal)
        tag.putLong("FlameWarmupLeft", (readyAt - now).coerceIn(0, IGNITION_TICKS.toLong()))
        tag.putLong("FlameIdleAge", (now - lastCombat).coerceIn(0, IDLE_TICKS.toLong()))
        // The first jet is due at the end of ignition, so the wait can be as long as the warmup.
        tag.putLong("FlameJetLeft", (nextJet - now).coerceIn(0, IGNITION_TICKS.toLong()))
    }

    fun restore(tag: CompoundTag, now: Long) {
        // The stored ordinal is clamped so a bad value still maps to a real state.
        state = State.entries[tag.getInt("FlameState").coerceIn(0, State.entries.lastIndex)]
        readyAt = now + tag.getLong("FlameWarmupLeft").coerceIn(0, IGNITION_TICKS.toLong())
        lastCombat = now - tag.getLong("FlameIdleAge").coerceIn(0, IDLE_TICKS.toLong())
        nextJet = now + tag.getLong("FlameJetLeft").coerceIn(0, IGNITION_TICKS.toLong())
    }

    companion object {
        const val IGNITION_TICKS = 20
        const val IDLE_TICKS = 240
        const val DIRECT_DAMAGE_PER_JET = 2.5f
        const val JET_INTERVAL = 5
        const val AMMO_PER_JET = 2
        const val RANGE = 35.0
    }
}
