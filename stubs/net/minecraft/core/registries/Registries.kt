// Stand-in for Minecraft 1.20.1's registry keys.
package net.minecraft.core.registries

import net.minecraft.resources.*
import net.minecraft.world.damagesource.*

object Registries {
    @JvmField val DAMAGE_TYPE = ResourceKey<DamageType>(ResourceLocation("root"), ResourceLocation("damage_type"))
}
