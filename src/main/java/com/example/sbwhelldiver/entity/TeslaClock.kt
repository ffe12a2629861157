/*
 * A three-state clock for the tesla weapon, ticked once per game tick through advance. It charges
 * while a target is present and reports a shot only on the tick charging completes. Losing the
 * target while charging drops the clock back to idle.
 */
package com.example.sbwhelldiver.entity

import net.minecraft.nbt.CompoundTag

class TeslaClock {
    var state = State.IDLE
        private set
    var age = 0
        private set

    enum class State { IDLE, CHARGING, COOLDOWN }

    /**
     * The IDLE to CHARGING step does not count as a tick. With a target present, the 20th CHARGING
     * call after that step brings age to 20 and returns true.
     */
    fun advance(hasTarget: Boolean): Boolean {
        when (state) {
            State.IDLE -> if (hasTarget) { state = State.CHARGING; age = 0 }
            State.CHARGING -> {
                if (!hasTarget) { reset(); return false }
                age++
                if (age >= CHARGE_TICKS) { state = State.COOLDOWN; age = 0; return true }
            }
            State.COOLDOWN -> {
                age++
                if (age >= COOLDOWN_TICKS) { state = if (hasTarget) State.CHARGING else State.IDLE; age = 0 }
            }
        }
        return false
    }

    fun reset() {
        state = State.IDLE
        age = 0
    }

    fun save(tag: CompoundTag) {
        tag.putInt("TeslaState", state.ordinal)
        tag.putInt("TeslaAge", age)
    }

    fun restore(tag: CompoundTag) {
        state = State.entries[tag.getInt("TeslaState").coerceIn(0, State.entries.lastIndex)]
        // State ordinals outside the enum's range are clamped. Age is capped at 19 for both
        // timers, so a restored clock has at least one tick left to run.
        age = tag.getInt("TeslaAge").coerceIn(0, COOLDOWN_TICKS - 1)
    }

    companion object {
        const val CHARGE_TICKS = 20
        const val COOLDOWN_TICKS = 20
        const val MAIN_RANGE = 20.0
        const val JUMP_RANGE = 30.0
        const val MAX_VICTIMS = 3
        const val DAMAGE = 80f
        const val STUN_TICKS = 2
    }
}
