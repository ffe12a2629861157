// Stand-in for Minecraft 1.20.1's registry keys.
package net.minecraft.core.registries

import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.damagesource.DamageType

object Registries {
    @JvmField val DAMAGE_TYPE = ResourceKey<DamageType>(ResourceLocation("root"), ResourceLocation("damage_type"))
}
