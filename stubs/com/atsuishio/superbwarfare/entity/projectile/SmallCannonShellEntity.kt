// Stand-in for Superb Warfare's small cannon shell: a projectile with its own gravity that hurts what it hits and
// explodes where it lands. Only the members the mod uses or overrides.
package com.atsuishio.superbwarfare.entity.projectile

import net.minecraft.network.*
import net.minecraft.world.entity.*
import net.minecraft.world.entity.projectile.*
import net.minecraft.world.item.*
import net.minecraft.world.level.*
import net.minecraft.world.phys.*
import net.minecraftforge.entity.*

open class SmallCannonShellEntity(type: EntityType<out SmallCannonShellEntity>, level: Level) : ThrowableItemProjectile(type, level), IEntityAdditionalSpawnData {
    @JvmField var damage = 40f
    @JvmField var explosionDamage = 80f
    @JvmField var explosionRadius = 5f
    @JvmField var headShot = 1f
    @JvmField var legShot = 1f
    @JvmField var customGravity = 0.05f
    @JvmField var exploded = false

    open fun hasExplosionDestroy() = false

    override fun getDefaultItem() = SHELL
    override fun getGravity() = customGravity
    override fun writeSpawnData(buffer: FriendlyByteBuf) {}
    override fun readSpawnData(buffer: FriendlyByteBuf) {}

    open fun causeExplode(vec3: Vec3) {
        exploded = true
        level().explode(this, vec3.x, vec3.y, vec3.z, explosionRadius, if (hasExplosionDestroy()) Level.ExplosionInteraction.BLOCK else Level.ExplosionInteraction.NONE)
    }

    open fun afterHitEntity(result: EntityHitResult) = causeExplode(result.location)
    open fun afterHitBlock(result: BlockHitResult) = causeExplode(result.location)

    override fun onHitEntity(result: EntityHitResult) {
        result.entity.hurt(level().damageSources().explosion(this, owner), damage)
        afterHitEntity(result)
    }

    override fun onHitBlock(result: BlockHitResult) = afterHitBlock(result)

    companion object {
        private val SHELL = Item(Item.Properties())
    }
}
