/*
 * Sentry behaviour layered on top of the pod fall. Once ACTIVE, on each server tick it picks the
 * nearest visible Monster within its kind's range, turns towards it, and passes target and
 * alignment to the weapon logic chosen by kind. Flame, laser and tesla each advance their own
 * clock object, while both mortar kinds use a reload counter and fireShell. Kind and flame state
 * are synched to clients, and the clocks, ammo and reload are saved with the entity.
 */
package com.example.sbwhelldiver.entity

import com.example.sbwhelldiver.client.FlameJetVisual
import com.example.sbwhelldiver.init.ModEntities
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.syncher.EntityDataAccessor
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.monster.Monster
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3

/**
 * The pod that opens into a sentry. Once ACTIVE, its turret turns towards the nearest living monster in range and
 * sight, and its weapon works on every server tick.
 */
class SentryHellpodEntity(type: EntityType<*>, level: Level) : AbstractHellpodEntity(type, level) {
    /**
     * range bounds both the search box and the exact distance check in findTarget.
     */
    enum class Kind(val range: Double) {
        FLAME(FlameClock.RANGE), LASER(LaserClock.SEEK_RANGE), TESLA(TeslaClock.MAIN_RANGE), MORTAR(MORTAR_RANGE), EMS_MORTAR(MORTAR_RANGE)
    }

    var kind: Kind
        get() = Kind.entries[entityData.get(KIND)]
        set(value) = entityData.set(KIND, value.ordinal)

    val flameState: FlameClock.State get() = FlameClock.State.entries[entityData.get(FLAME_STATE)]

    /**
     * Every sentry holds all three clocks. tick advances only the one matching kind, yet all three
     * are saved and restored.
     */
    private val flame = FlameClock()
    private val laser = LaserClock()
    private val tesla = TeslaClock()
    private var ammo = MAX_AMMO
    private var reload = 0

    override fun defineSynchedData() {
        super.defineSynchedData()
        entityData.define(KIND, Kind.FLAME.ordinal)
        entityData.define(FLAME_STATE, FlameClock.State.OFF.ordinal)
    }

    /**
     * Converts yaw and pitch in degrees to a unit vector. Yaw 0 gives +z, yaw 90 gives -x, and a
     * positive pitch points down.
     */
    private fun aim(yaw: Float, pitch: Float): Vec3 {
        val y = Math.toRadians(yaw.toDouble())
        val p = Math.toRadians(pitch.toDouble())
        return Vec3(-sin(y) * cos(p), -sin(p), cos(y) * cos(p))
    }

    /**
     * Blends from f_19859_ and f_19860_ towards yRot and xRot by partial. The server passes 1,
     * which gives the current rotation exactly.
     */
    fun getShootVec(weapon: String, partial: Float) = aim(f_19859_ + (yRot - f_19859_) * partial, f_19860_ + (xRot - f_19860_) * partial)

    /**
     * The muzzle is 1.6 above the feet, pushed 0.8 out along the aim.
     */
    fun getShootPos(weapon: String, partial: Float): Vec3 = position().add(0.0, MUZZLE_HEIGHT, 0.0).add(getShootVec(weapon, partial).scale(MUZZLE_LENGTH))

    private fun findTarget(): LivingEntity? {
        val pivot = position().add(0.0, MUZZLE_HEIGHT, 0.0)
        // A cube search by range first. Candidates then need an exact distance within range from
        // muzzle height to their box centre, and a clear line through TeslaArc.clear. The nearest
        // by squared distance wins, or null when none pass.
        return level().getEntitiesOfClass(Monster::class.java, boundingBox.inflate(kind.range)) {
            it.isAlive && pivot.distanceTo(it.boundingBox.center) <= kind.range && TeslaArc.clear(this, pivot, it.boundingBox.center)
        }.minByOrNull { pivot.distanceToSqr(it.boundingBox.center) }
    }

    /** Turns the turret at most TURN_SPEED degrees a tick; true when it points at the target. */
    private fun turnTowards(target: LivingEntity, pitch: Float? = null): Boolean {
        val d = target.boundingBox.center.subtract(position().add(0.0, MUZZLE_HEIGHT, 0.0))
        // Uses the same convention as aim, so a target straight along +x gives -90.
        val wantYaw = Math.toDegrees(atan2(-d.x, d.z)).toFloat()
        // A fixed pitch, as the mortars pass, overrides the computed one. A target above the
        // muzzle gives a negative pitch.
        val wantPitch = pitch ?: -Math.toDegrees(atan2(d.y, sqrt(d.x * d.x + d.z * d.z))).toFloat()
        // Wraps the difference into -180 to 180. For example, want 170 and current -170 give (340
        // + 540) % 360 - 180 = -20, a 20 degree turn the short way, clamped to -15 this tick.
        val yawError = ((wantYaw - yRot) % 360f + 540f) % 360f - 180f
        yRot += yawError.coerceIn(-TURN_SPEED, TURN_SPEED)
        xRot += (wantPitch - xRot).coerceIn(-TURN_SPEED, TURN_SPEED)
        // Yaw counts as aligned when the error before this step was within one step, so the step
        // closed it. Pitch must be within 1 degree after the step.
        return abs(yawError) <= TURN_SPEED && abs(wantPitch - xRot) < 1f
    }

    override fun tick() {
        super.tick()
        // Clients only run the flame visual; all targeting and firing happen on the server.
        if (level().isClientSide) {
            if (kind == Kind.FLAME) FlameJetVisual.tick(this)
            return
        }
        val level = level() as ServerLevel
        if (phase != Phase.ACTIVE) return
        val target = findTarget()
        val mortar = kind == Kind.MORTAR || kind == Kind.EMS_MORTAR
        // The turret turns only when there is a target; without one, aligned is false.
        val aligned = target != null && turnTowards(target, if (mortar) MORTAR_PITCH else null)
        when (kind) {
            Kind.FLAME -> {
                // The clock decides, from game time, target, alignment and ammo, whether a jet
                // goes out this tick. Ammo drops only when one does.
                if (flame.advance(level.gameTime, target != null, aligned, ammo)) {
                    FlameJet.spray(level, this, getShootPos("Main", 1f), getShootVec("Main", 1f))
                    ammo -= FlameClock.AMMO_PER_JET
                }
                // Copied every tick so clients can read it through flameState.
                entityData.set(FLAME_STATE, flame.state.ordinal)
            }
            Kind.LASER -> {
                // The cooling rate depends on whether the sentry is in the Nether and on the base
                // temperature of the biome at its block.
                val cooling = LaserClock.coolingRate(level.dimension() == Level.NETHER, level.getBiome(blockPosition()).value().baseTemperature)
                if (laser.advance(target != null, aligned, cooling)) {
                    LaserBeam.fire(this, LaserBeam.trace(this, getShootPos("Main", 1f), getShootVec("Main", 1f)), laser.damagePulse)
                }
                // An overload ends the sentry with a blast that breaks no blocks.
                if (laser.destroyNow) {
                    SentryExplosion.explode(this, position(), OVERLOAD_RADIUS, false)
                    discard()
                }
            }
            // advance runs every tick, even without a target. A discharge chains outward from the
            // chosen target.
            Kind.TESLA -> if (tesla.advance(target != null) && target != null) TeslaArc.discharge(this, TeslaArc.chain(this, target))
            else -> if (--reload <= 0 && target != null && aligned) {
                fireShell(level, target)
                reload = RELOAD_TICKS
            }
        }
    }

    /** A high shot that lands on the target: each tick the shell moves by its motion, then DRAG and gravity act. */
    private fun fireShell(level: ServerLevel, target: LivingEntity) {
        val shell = if (kind == Kind.EMS_MORTAR) EmsMortarShellEntity(ModEntities.EMS_MORTAR_SHELL.get(), level) else MortarShellEntity(ModEntities.MORTAR_SHELL.get(), level)
        val from = getShootPos("Main", 1f)
        shell.setPos(from)
        shell.m_5602_(this)
        val d = target.position().subtract(from)
        // Flight time grows with horizontal distance: a target 20 blocks away gives 40 + 10 = 50
        // ticks.
        val ticks = 40.0 + sqrt(d.x * d.x + d.z * d.z) / 2.0
        // With drag D, horizontal travel after n ticks is v times 1 + D + ... + D^(n-1) = (1 -
        // D^n) / (1 - D). For 50 ticks at 0.99 this is about 39.5.
        val sum = (1 - Math.pow(DRAG, ticks)) / (1 - DRAG)
        val g = shell.customGravity.toDouble()
        // Horizontal speed is the distance divided by that sum. The upward speed also makes up the
        // drop that gravity causes, g times (n - sum) / (1 - D).
        val v = Vec3(d.x / sum, (d.y + g * (ticks - sum) / (1 - DRAG)) / sum, d.z / sum)
        // With zero inaccuracy, shoot keeps the direction of v and uses its length as speed, so
        // the shell's motion equals v.
        shell.shoot(v.x, v.y, v.z, v.length().toFloat(), 0f)
        level.addFreshEntity(shell)
    }

    override fun addAdditionalSaveData(tag: CompoundTag) {
        super.addAdditionalSaveData(tag)
        tag.putString("Kind", kind.name)
        tag.putInt("Ammo", ammo)
        tag.putInt("Reload", reload)
        // The flame clock is saved and restored against the current game time.
        flame.save(tag, level().gameTime)
        laser.save(tag)
        tesla.save(tag)
    }

    override fun readAdditionalSaveData(tag: CompoundTag) {
        super.readAdditionalSaveData(tag)
        kind = Kind.entries.firstOrNull { it.name == tag.getString("Kind") } ?: Kind.FLAME
        ammo = tag.getInt("Ammo")
        reload = tag.getInt("Reload")
        flame.restore(tag, level().gameTime)
        laser.restore(tag)
        tesla.restore(tag)
        // Resyncs the flame state right after loading, instead of waiting for the next active
        // tick.
        entityData.set(FLAME_STATE, flame.state.ordinal)
    }

    companion object {
        private val KIND: EntityDataAccessor<Int> = SynchedEntityData.defineId(SentryHellpodEntity::class.java, EntityDataSerializers.INT)
        private val FLAME_STATE: EntityDataAccessor<Int> = SynchedEntityData.defineId(SentryHellpodEntity::class.java, EntityDataSerializers.INT)
        const val MAX_AMMO = 400
        const val MORTAR_RANGE = 60.0
        /**
         * Mortars raise the turret to 60 degrees above level whatever the target height. The
         * shell's actual velocity comes from fireShell.
         */
        const val MORTAR_PITCH = -60f
        const val RELOAD_TICKS = 60
        const val TURN_SPEED = 15f
        const val MUZZLE_HEIGHT = 1.6
        const val MUZZLE_LENGTH = 0.8
        const val OVERLOAD_RADIUS = 4.0
        private const val DRAG = 0.99
    }
}
