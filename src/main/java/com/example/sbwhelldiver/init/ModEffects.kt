/*
 * Registers the stun effect. It zeroes the affected entity's velocity on every tick it is active,
 * because isDurationEffectTick returns true for every tick. MortarFieldEntity renews it in short
 * doses.
 */
package com.example.sbwhelldiver.init

import net.minecraft.world.effect.MobEffect
import net.minecraft.world.effect.MobEffectCategory
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.phys.Vec3
import net.minecraftforge.registries.DeferredRegister
import net.minecraftforge.registries.ForgeRegistries
import net.minecraftforge.registries.RegistryObject

object ModEffects {
    val EFFECTS: DeferredRegister<MobEffect> = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "sbw_helldiver")

    val STUN: RegistryObject<MobEffect> = EFFECTS.register("stun") {
        object : MobEffect(MobEffectCategory.HARMFUL, 0x7FD4FF) {
            override fun isDurationEffectTick(duration: Int, amplifier: Int) = true
            override fun applyEffectTick(entity: LivingEntity, amplifier: Int) { entity.deltaMovement = Vec3.ZERO }
        }
    }
}
