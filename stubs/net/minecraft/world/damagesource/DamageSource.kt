// Stand-in for Minecraft 1.20.1's damage sources; a type named by a mod must be among its data.
package net.minecraft.world.damagesource

import net.minecraft.resources.*
import net.minecraft.world.entity.*

class DamageType

class DamageSource(val type: ResourceLocation, val directEntity: Entity?, val entity: Entity?)

class DamageSources {
    fun source(key: ResourceKey<DamageType>, direct: Entity?, causing: Entity?): DamageSource {
        val id = key.location
        require(id.namespace == "minecraft" || javaClass.classLoader.getResource("data/${id.namespace}/damage_type/${id.path}.json") != null) { "unknown damage type $id" }
        return DamageSource(id, direct, causing)
    }
    fun onFire() = DamageSource(ResourceLocation("on_fire"), null, null)
    fun explosion(source: Entity?, causing: Entity?) = DamageSource(ResourceLocation("explosion"), source, causing)
}
