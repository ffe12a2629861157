// Stand-in for Minecraft 1.20.1's projectiles: an owner, a shot, flight under gravity and drag, block and entity hits.
package net.minecraft.world.entity.projectile

import kotlin.math.*
import java.util.*
import net.minecraft.nbt.*
import net.minecraft.network.syncher.*
import net.minecraft.world.entity.*
import net.minecraft.world.item.*
import net.minecraft.world.level.*
import net.minecraft.world.phys.*

abstract class Projectile(type: EntityType<*>, level: Level) : Entity(type, level) {
    private var ownerUUID: UUID? = null
    private var ownerRef: Entity? = null

    var owner: Entity?
        get() = ownerRef?.takeIf { !it.isRemoved } ?: ownerUUID?.let { level().getEntity(it) }
        set(value) { ownerRef = value; ownerUUID = value?.uuid }

    open fun m_6686_(vx: Double, vy: Double, vz: Double, velocity: Float, inaccuracy: Float) {
        fun spread() = level().random.nextGaussian() * 0.0075 * inaccuracy
        deltaMovement = Vec3(vx, vy, vz).normalize().add(spread(), spread(), spread()).scale(velocity.toDouble())
        updateRotation()
        f_19859_ = yRot
        f_19860_ = xRot
    }
    fun shoot(x: Double, y: Double, z: Double, velocity: Float, inaccuracy: Float) = m_6686_(x, y, z, velocity, inaccuracy)

    fun shootFromRotation(shooter: Entity, xRot: Float, yRot: Float, roll: Float, velocity: Float, inaccuracy: Float) {
        val rad = Math.PI / 180.0
        shoot(-sin(yRot * rad) * cos(xRot * rad), -sin((xRot + roll) * rad), cos(yRot * rad) * cos(xRot * rad), velocity, inaccuracy)
        val m = shooter.deltaMovement
        deltaMovement = deltaMovement.add(m.x, if (shooter.onGround) 0.0 else m.y, m.z)
    }

    fun updateRotation() {
        val v = deltaMovement
        yRot = Math.toDegrees(atan2(v.x, v.z)).toFloat()
        xRot = Math.toDegrees(atan2(v.y, sqrt(v.x * v.x + v.z * v.z))).toFloat()
    }

    // Here a projectile never hits its owner and hits only living entities. Minecraft lets it hit
    // its owner once it has left the owner's box, and any entity that projectiles can hit.
    protected open fun canHitEntity(target: Entity) = target !== owner && target is LivingEntity && target.isAlive && !target.isSpectator
    protected open fun onHitEntity(result: EntityHitResult) {}
    protected open fun onHitBlock(result: BlockHitResult) {}
    protected open fun getGravity() = 0.03f

    override fun tick() {
        super.tick()
        val from = position()
        var to = from.add(deltaMovement)
        var hit: HitResult? = null
        // Hits are sought only on the server here, and no impact event is posted. Minecraft's
        // throwable projectiles look for hits on both sides, and Forge may cancel the impact.
        if (!level().isClientSide) {
            val block = level().clip(ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
            if (block.type != HitResult.Type.MISS) { to = block.location; hit = block }
            level().getEntitiesOfClass(Entity::class.java, AABB(from, to).inflate(1.0)) { it !== this && canHitEntity(it) }
                .mapNotNull { e -> e.boundingBox.inflate(0.3).clip(from, to).orElse(null)?.let { EntityHitResult(e, it) } }
                .minByOrNull { from.distanceToSqr(it.location) }?.let { to = it.location; hit = it }
        }
        setPos(to)
        (hit as? BlockHitResult)?.let(::onHitBlock)
        (hit as? EntityHitResult)?.let(::onHitEntity)
        if (!isRemoved) deltaMovement = deltaMovement.scale(0.99).add(0.0, -getGravity().toDouble(), 0.0)
    }

    override fun addAdditionalSaveData(tag: CompoundTag) { ownerUUID?.let { tag.putUUID("Owner", it) } }
    override fun readAdditionalSaveData(tag: CompoundTag) { if (tag.hasUUID("Owner")) ownerUUID = tag.getUUID("Owner") }

    fun m_19749_() = owner
    fun m_5602_(entity: Entity?) { owner = entity }
    fun m_37251_(shooter: Entity, xRot: Float, yRot: Float, roll: Float, velocity: Float, inaccuracy: Float) = shootFromRotation(shooter, xRot, yRot, roll, velocity, inaccuracy)
    fun m_37283_() = updateRotation()
}

abstract class ThrowableItemProjectile(type: EntityType<*>, level: Level) : Projectile(type, level) {
    constructor(type: EntityType<*>, shooter: LivingEntity, level: Level) : this(type, level) {
        setPos(shooter.x, shooter.y + shooter.eyeHeight - 0.1, shooter.z)
        owner = shooter
    }

    override fun defineSynchedData() = entityData.define(DATA_ITEM_STACK, ItemStack.EMPTY)
    protected abstract fun getDefaultItem(): Item
    fun getItem(): ItemStack = entityData.get(DATA_ITEM_STACK).let { if (it.isEmpty) ItemStack(getDefaultItem()) else it }
    fun setItem(stack: ItemStack) = entityData.set(DATA_ITEM_STACK, stack.copyWithCount(1))
    fun m_37446_(stack: ItemStack) = setItem(stack)

    override fun addAdditionalSaveData(tag: CompoundTag) = super.addAdditionalSaveData(tag).also { tag.put("Item", entityData.get(DATA_ITEM_STACK).save(CompoundTag())) }
    override fun readAdditionalSaveData(tag: CompoundTag) = super.readAdditionalSaveData(tag).also { setItem(ItemStack.of(tag.getCompound("Item"))) }

    companion object {
        private val DATA_ITEM_STACK: EntityDataAccessor<ItemStack> = SynchedEntityData.defineId(ThrowableItemProjectile::class.java, EntityDataSerializers.ITEM_STACK)
    }
}
