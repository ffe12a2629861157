// Stand-in for Minecraft 1.20.1's mob effects.
package net.minecraft.world.effect

import net.minecraft.world.entity.*

enum class MobEffectCategory { BENEFICIAL, HARMFUL, NEUTRAL }

open class MobEffect(val category: MobEffectCategory, val color: Int) {
    open fun applyEffectTick(entity: LivingEntity, amplifier: Int) {}
    open fun isDurationEffectTick(duration: Int, amplifier: Int) = false
}

class MobEffectInstance(val effect: MobEffect, var duration: Int, val amplifier: Int = 0, val ambient: Boolean = false, val visible: Boolean = true, val showIcon: Boolean = true)
