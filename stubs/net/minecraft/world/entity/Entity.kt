// Stand-in for Minecraft 1.20.1's entities: position, motion, block collision, fire, damage, effects, saving.
package net.minecraft.world.entity

import kotlin.math.*
import java.util.*
import net.minecraft.core.*
import net.minecraft.nbt.*
import net.minecraft.network.syncher.*
import net.minecraft.world.damagesource.*
import net.minecraft.world.effect.*
import net.minecraft.world.level.*
import net.minecraft.world.phys.*
import net.minecraftforge.registries.*

enum class MobCategory { MONSTER, MISC }

class EntityType<T : Entity>(private val factory: EntityFactory<T>, val category: MobCategory, val width: Float, val height: Float, val name: String) {
    fun create(level: Level): T = factory.create(this, level)
    override fun toString() = name

    fun interface EntityFactory<T : Entity> {
        fun create(type: EntityType<T>, level: Level): T
    }

    class Builder<T : Entity>(private val factory: EntityFactory<T>, private val category: MobCategory) {
        private var size = 0.6f to 1.8f
        fun sized(width: Float, height: Float) = apply { size = width to height }
        fun build(name: String) = EntityType(factory, category, size.first, size.second, name)
        companion object {
            fun <T : Entity> of(factory: EntityFactory<T>, category: MobCategory) = Builder(factory, category)
        }
    }

    companion object {
        @JvmField val PLAYER = Builder.of<net.minecraft.world.entity.player.Player>({ _, _ -> error("players join, they are not summoned") }, MobCategory.MISC).build("player")
        @JvmField val ZOMBIE = Builder.of({ t, l -> net.minecraft.world.entity.monster.Zombie(t, l) }, MobCategory.MONSTER).sized(0.6f, 1.95f).build("zombie")
    }
}

abstract class Entity(val type: EntityType<*>, private var level: Level) {
    var id = 0
    var uuid: UUID = UUID.randomUUID()
    private var pos = Vec3.ZERO
    var deltaMovement: Vec3 = Vec3.ZERO
    var yRot = 0f
    var xRot = 0f
    @JvmField var f_19859_ = 0f
    @JvmField var f_19860_ = 0f
    var tickCount = 0
    var onGround = false
    var isRemoved = false
        private set
    var remainingFireTicks = 0
    var isShiftKeyDown = false
    val entityData = SynchedEntityData()

    init {
        defineSynchedData()
    }

    protected open fun defineSynchedData() {}
    protected open fun addAdditionalSaveData(tag: CompoundTag) {}
    protected open fun readAdditionalSaveData(tag: CompoundTag) {}

    fun level() = level
    val x get() = pos.x
    val y get() = pos.y
    val z get() = pos.z
    fun position() = pos
    fun setPos(x: Double, y: Double, z: Double) { pos = Vec3(x, y, z) }
    fun setPos(p: Vec3) { pos = p }
    fun blockPosition() = BlockPos.containing(x, y, z)
    val boundingBox: AABB get() = (type.width / 2.0).let { AABB(x - it, y, z - it, x + it, y + type.height, z + it) }
    open val eyeHeight: Double get() = type.height * 0.85
    open val isAlive: Boolean get() = !isRemoved
    open val isSpectator: Boolean get() = false
    val isPassenger: Boolean get() = false

    fun setSecondsOnFire(seconds: Int) {
        // Keeps the longer burn as Minecraft does, but without its fire-protection reduction for
        // living entities.
        if (!level.isClientSide && remainingFireTicks <= 0 && isAlive) println("$this catches fire ($seconds s)")
        remainingFireTicks = max(remainingFireTicks, seconds * 20)
    }

    open fun hurt(source: DamageSource, amount: Float) = false

    fun discard() {
        if (isRemoved) return
        isRemoved = true
        level.removeEntity(this)
    }

    open fun tick() {
        f_19859_ = yRot
        f_19860_ = xRot
        tickCount++
        if (remainingFireTicks > 0 && !level.isClientSide) {
            if (remainingFireTicks % 20 == 0) hurt(level.damageSources().onFire(), 1f)
            remainingFireTicks--
        }
    }

    fun move(d: Vec3) {
        // Casts one ray from the position point instead of sweeping the bounding box as Minecraft
        // does, so width plays no part.
        val hit = level.clip(ClipContext(pos, pos.add(d), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
        onGround = false
        if (hit.type == HitResult.Type.MISS) { pos = pos.add(d); return }
        val normal = Vec3.atLowerCornerOf(hit.direction.getNormal())
        pos = hit.location.add(normal.scale(1.0E-4))
        deltaMovement = deltaMovement.subtract(normal.scale(deltaMovement.dot(normal)))
        onGround = hit.direction == net.minecraft.core.Direction.UP
    }

    open fun m_6001_(x: Double, y: Double, z: Double) { deltaMovement = Vec3(x, y, z) }
    fun lerpMotion(x: Double, y: Double, z: Double) = m_6001_(x, y, z)

    fun additionalData() = CompoundTag().also(::addAdditionalSaveData)

    fun save(tag: CompoundTag): CompoundTag = additionalData().also {
        // Stores position, motion and rotation as eight doubles P0 to P7, while Minecraft writes
        // Pos, Motion and Rotation lists.
        listOf(x, y, z, deltaMovement.x, deltaMovement.y, deltaMovement.z, yRot.toDouble(), xRot.toDouble()).forEachIndexed { i, v -> it.putDouble("P$i", v) }
        it.putInt("Fire", remainingFireTicks)
        it.putUUID("UUID", uuid)
    }

    fun load(tag: CompoundTag) {
        val p = List(8) { tag.getDouble("P$it") }
        setPos(p[0], p[1], p[2])
        deltaMovement = Vec3(p[3], p[4], p[5])
        yRot = p[6].toFloat(); xRot = p[7].toFloat(); f_19859_ = yRot; f_19860_ = xRot
        remainingFireTicks = tag.getInt("Fire")
        // A tag without a UUID throws here, while Minecraft keeps the entity's current one.
        uuid = tag.getUUID("UUID")
        readAdditionalSaveData(tag)
    }

    fun m_9236_() = level
    fun m_19879_() = id
    fun m_20148_() = uuid
    fun m_20159_() = isPassenger
    fun m_20182_() = pos
    fun m_20184_() = deltaMovement
    fun m_20191_() = boundingBox
    fun m_20256_(v: Vec3) { deltaMovement = v }
    fun m_146870_() = discard()
    fun m_146908_() = yRot
    fun m_146909_() = xRot
    val f_19797_ get() = tickCount
    fun m_213877_() = isRemoved
    fun m_5833_() = isSpectator
    fun m_6084_() = isAlive
    open fun m_6144_() = isShiftKeyDown
    fun m_6469_(source: DamageSource, amount: Float) = hurt(source, amount)
    override fun toString() = "${type.name}#$id"
}

open class LivingEntity(type: EntityType<*>, level: Level) : Entity(type, level) {
    val maxHealth = 20f
    var health = maxHealth
    val activeEffects = LinkedHashMap<MobEffect, MobEffectInstance>()
    private var invulnerableTime = 0
    private var lastHurt = 0f
    override val isAlive get() = !isRemoved && health > 0f

    override fun hurt(source: DamageSource, amount: Float): Boolean {
        if (level().isClientSide || !isAlive || isInvulnerableTo(source)) return false
        val dealt = if (invulnerableTime > 10) amount - lastHurt else amount.also { invulnerableTime = 20 }
        if (dealt <= 0f) return false
        lastHurt = amount
        health = max(0f, health - dealt)
        println("$this takes ${"%.1f".format(dealt)} damage (${source.type}) from ${source.entity ?: "nothing"}, health ${"%.1f".format(health)}")
        if (health <= 0f) die()
        return true
    }

    protected open fun isInvulnerableTo(source: DamageSource) = false

    protected open fun die() {
        println("$this dies")
        // Removes the entity at once, while Minecraft keeps a dead mob for a twenty-tick death
        // animation.
        discard()
    }

    fun addEffect(instance: MobEffectInstance) {
        val old = activeEffects[instance.effect]
        if (old == null && !level().isClientSide) println("$this gains effect ${ForgeRegistries.MOB_EFFECTS.getKey(instance.effect)} (${instance.duration} ticks)")
        // Replaces an effect only by a longer duration and ignores the amplifier, while Minecraft
        // merges them and prefers the higher amplifier.
        if (old == null || old.duration < instance.duration) activeEffects[instance.effect] = instance
    }

    fun hasEffect(effect: MobEffect) = effect in activeEffects

    override fun tick() {
        super.tick()
        if (invulnerableTime > 0) invulnerableTime--
        activeEffects.values.toList().forEach {
            if (it.effect.isDurationEffectTick(it.duration, it.amplifier)) it.effect.applyEffectTick(this, it.amplifier)
            if (--it.duration <= 0) activeEffects.remove(it.effect)
        }
        travel()
    }

    protected open fun travel() {
        deltaMovement = deltaMovement.add(0.0, -0.08, 0.0)
        move(deltaMovement)
        // Horizontal speed keeps 0.6 on ground and 0.98 in air, while Minecraft uses block
        // friction times 0.91 and 0.91.
        deltaMovement = if (onGround) Vec3(deltaMovement.x * 0.6, 0.0, deltaMovement.z * 0.6) else deltaMovement.scale(0.98)
    }

    override fun addAdditionalSaveData(tag: CompoundTag) = tag.putFloat("Health", health)

    override fun readAdditionalSaveData(tag: CompoundTag) { health = tag.getFloat("Health") }
}
