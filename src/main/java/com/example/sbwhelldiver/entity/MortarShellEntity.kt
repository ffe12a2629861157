package com.example.sbwhelldiver.entity

import com.atsuishio.superbwarfare.entity.projectile.SmallCannonShellEntity
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.world.entity.EntityType
import net.minecraft.world.level.Level
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.EntityHitResult
import net.minecraft.world.phys.Vec3
import kotlin.math.abs

open class MortarShellEntity(type: EntityType<out SmallCannonShellEntity>, level: Level) :
    SmallCannonShellEntity(type, level) {

    internal var impactPosition: Vec3? = null
        private set

    private var receivedFullMotion = false

    internal var initialSpawnMotion: Vec3? = null
        private set

    var launchPosition: Vec3 = Vec3.f_82478_
        private set

    init {
        damage = 2f
        explosionDamage = 64f
        explosionRadius = 9f
        headShot = 1f
        legShot = 1f
        customGravity = 0.12f
    }

    override fun m_6686_(vx: Double, vy: Double, vz: Double, velocity: Float, inaccuracy: Float) {
        // Recorded before super runs, so every shoot call resets the launch point.
        launchPosition = m_20182_()
        super.m_6686_(vx, vy, vz, velocity, inaccuracy)
    }

    /**
     * Sends the exact motion, gravity, launch position and owner id along with
     * the spawn data.
     */
    override fun writeSpawnData(buffer: FriendlyByteBuf) {
        // Field order must match readSpawnData exactly: three motion doubles, gravity float, three
        // launch doubles, owner int; 0 is written when there is no owner.
        super.writeSpawnData(buffer)
        buffer.writeDouble(m_20184_().f_82479_)
        buffer.writeDouble(m_20184_().f_82480_)
        buffer.writeDouble(m_20184_().f_82481_)
        buffer.writeFloat(customGravity)
        buffer.writeDouble(launchPosition.f_82479_)
        buffer.writeDouble(launchPosition.f_82480_)
        buffer.writeDouble(launchPosition.f_82481_)
        buffer.writeInt(m_19749_()?.m_19879_() ?: 0)
    }

    override fun readSpawnData(buffer: FriendlyByteBuf) {
        super.readSpawnData(buffer)
        m_20256_(Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()))
        customGravity = buffer.readFloat()
        launchPosition = Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble())
        m_5602_(m_9236_().m_6815_(buffer.readInt()))
        // receivedFullMotion is set only here, enabling the filter in m_6001_.
        initialSpawnMotion = m_20184_()
        receivedFullMotion = true
        m_37283_()
        f_19860_ = m_146909_()
        f_19859_ = m_146908_()
    }

    /**
     * Once the exact launch motion has arrived on the client, motion updates
     * with any axis at exactly 3.9 are ignored.
     */
    override fun m_6001_(x: Double, y: Double, z: Double) {
        if (m_9236_().f_46443_ && receivedFullMotion) {
            val axisSpeed = 3.9
            // Exact equality, so only an axis of exactly ±3.9 drops the whole update; anything
            // else is applied.
            if (abs(x) == axisSpeed || abs(y) == axisSpeed || abs(z) == axisSpeed) return
        }
        super.m_6001_(x, y, z)
    }

    /** Intentionally empty. */
    open fun crushProjectile(velocity: Vec3) = Unit

    /** Triggers the shell's explosion at the given point. */
    protected open fun impact(at: Vec3, destroyBlocks: Boolean) = SentryExplosion.explode(this, at, 3.0, destroyBlocks)

    /** Records the impact point and explodes, destroying blocks if the shell allows it. */
    override fun causeExplode(vec3: Vec3) {
        impactPosition = vec3
        impact(vec3, hasExplosionDestroy())
    }

    /** Explodes at the entity hit point without destroying blocks, then removes the shell. */
    override fun afterHitEntity(result: EntityHitResult) {
        // Entity hits bypass causeExplode, so impactPosition is set here and blocks are never
        // destroyed.
        impactPosition = result.m_82450_()
        impact(result.m_82450_(), false)
        m_146870_()
    }

    override fun afterHitBlock(result: BlockHitResult) {
        // Block hits go through causeExplode, where hasExplosionDestroy decides block damage.
        causeExplode(result.m_82450_())
        m_146870_()
    }
}
