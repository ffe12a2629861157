// Stand-in for Minecraft 1.20.1's levels: solid blocks on a flat floor (everything below y 0), a true ray clip,
// entities, explosions and the biome's temperature.
package net.minecraft.world.level

import kotlin.math.*
import java.util.*
import java.util.function.*
import net.minecraft.core.*
import net.minecraft.resources.*
import net.minecraft.util.*
import net.minecraft.world.damagesource.*
import net.minecraft.world.entity.*
import net.minecraft.world.entity.player.*
import net.minecraft.world.level.biome.*
import net.minecraft.world.phys.*

enum class GameType { SURVIVAL, CREATIVE, SPECTATOR }

class ClipContext(val from: Vec3, val to: Vec3, val block: Block, val fluid: Fluid, val entity: Entity?) {
    enum class Block { COLLIDER }
    enum class Fluid { NONE }
}

abstract class Level(val isClientSide: Boolean) {
    /**
     * A fixed seed gives the same draws on each run, while Minecraft's level random is unseeded.
     */
    val random: RandomSource = RandomSource.create(20)
    var gameTime = 0L
    private val entities = LinkedHashMap<Int, Entity>()
    val blocks = HashSet<BlockPos>()
    private val damageSources = DamageSources()

    val f_46443_ get() = isClientSide
    val f_46441_ get() = random
    fun damageSources() = damageSources
    fun dimension() = OVERWORLD
    fun getBiome(pos: BlockPos) = Holder(Biome(0.8f))
    fun isSolid(pos: BlockPos) = pos.y < 0 || pos in blocks
    fun canSeeSky(pos: BlockPos) = blocks.none { it.x == pos.x && it.z == pos.z && it.y >= pos.y }
    fun allEntities(): List<Entity> = entities.values.toList()
    fun getEntity(id: Int) = entities[id]
    fun getEntity(uuid: UUID) = entities.values.firstOrNull { it.uuid == uuid }

    open fun addFreshEntity(entity: Entity): Boolean {
        if (entity.id == 0) entity.id = nextId++
        entities[entity.id] = entity
        if (!isClientSide && entity !is Player) println("spawned $entity at ${entity.position()}")
        return true
    }

    fun removeEntity(entity: Entity) {
        if (entities.remove(entity.id) != null && !isClientSide) println("removed $entity")
    }

    fun <T : Entity> getEntitiesOfClass(type: Class<T>, box: AABB, filter: Predicate<in T>): List<T> =
        entities.values.filter { type.isInstance(it) && !it.isRemoved && it.boundingBox.intersects(box) }.map(type::cast).filter(filter::test)

    fun clip(context: ClipContext): BlockHitResult {
        val from = doubleArrayOf(context.from.x, context.from.y, context.from.z)
        val delta = doubleArrayOf(context.to.x - from[0], context.to.y - from[1], context.to.z - from[2])
        val cell = IntArray(3) { floor(from[it]).toInt() }
        val step = IntArray(3) { if (delta[it] > 0) 1 else -1 }
        val next = DoubleArray(3) { if (delta[it] == 0.0) Double.MAX_VALUE else ((if (delta[it] > 0) cell[it] + 1 - from[it] else from[it] - cell[it]) / abs(delta[it])) }
        // The cell the ray starts in is never tested here, while Minecraft's clip also reports a
        // hit in the starting block.
        while (true) {
            val axis = (0..2).minBy { next[it] }
            val t = next[axis]
            if (t > 1.0) return BlockHitResult(context.to, Direction.UP, BlockPos.containing(context.to.x, context.to.y, context.to.z), true)
            cell[axis] += step[axis]
            next[axis] += 1.0 / abs(delta[axis])
            val pos = BlockPos(cell[0], cell[1], cell[2])
            if (isSolid(pos)) {
                val face = FACES[axis * 2 + if (step[axis] > 0) 0 else 1]
                return BlockHitResult(context.from.lerp(context.to, t), face, pos, false)
            }
        }
    }

    fun explode(source: Entity?, x: Double, y: Double, z: Double, radius: Float, interaction: ExplosionInteraction) {
        if (isClientSide) return
        val center = Vec3(x, y, z)
        println("explosion at $center, radius $radius")
        // Blocks go by distance alone here, while Minecraft weighs blast resistance along sampled
        // rays.
        if (interaction != ExplosionInteraction.NONE) blocks.removeIf { Vec3(it.x + 0.5, it.y + 0.5, it.z + 0.5).distanceTo(center) <= radius }
        val reach = radius * 2.0
        val causing = (source as? net.minecraft.world.entity.projectile.Projectile)?.owner ?: source
        getEntitiesOfClass(Entity::class.java, AABB(center, center).inflate(reach)) { it !== source }.forEach {
            // The impact ignores how much of the entity the blast can see, and no knockback
            // follows. Minecraft scales damage by that exposure and pushes entities away.
            val impact = 1.0 - it.position().distanceTo(center) / reach
            if (impact > 0) it.hurt(damageSources.explosion(source, causing), ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0).toFloat())
        }
    }

    fun tickEntities() = allEntities().forEach { if (!it.isRemoved) it.tick() }

    fun m_45547_(context: ClipContext) = clip(context)
    fun <T : Entity> m_6443_(type: Class<T>, box: AABB, filter: Predicate<in T>) = getEntitiesOfClass(type, box, filter)
    fun m_6815_(id: Int) = getEntity(id)
    fun m_7967_(entity: Entity) = addFreshEntity(entity)

    enum class ExplosionInteraction { NONE, BLOCK }

    companion object {
        private var nextId = 1
        private val FACES = arrayOf(Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH)
        private val DIMENSION = ResourceLocation("dimension")
        @JvmField val OVERWORLD = ResourceKey<Level>(DIMENSION, ResourceLocation("overworld"))
        @JvmField val NETHER = ResourceKey<Level>(DIMENSION, ResourceLocation("the_nether"))
    }
}
