// Stand-in for Minecraft 1.20.1's vectors, boxes and hit results: only the members the mod calls.
package net.minecraft.world.phys

import kotlin.math.*
import java.util.*
import net.minecraft.core.*
import net.minecraft.world.entity.*

class Vec3(@JvmField val x: Double, @JvmField val y: Double, @JvmField val z: Double) {
    val f_82479_ get() = x
    val f_82480_ get() = y
    val f_82481_ get() = z
    fun add(o: Vec3) = Vec3(x + o.x, y + o.y, z + o.z)
    fun add(dx: Double, dy: Double, dz: Double) = Vec3(x + dx, y + dy, z + dz)
    fun subtract(o: Vec3) = Vec3(x - o.x, y - o.y, z - o.z)
    fun scale(f: Double) = Vec3(x * f, y * f, z * f)
    fun dot(o: Vec3) = x * o.x + y * o.y + z * o.z
    fun cross(o: Vec3) = Vec3(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x)
    fun lengthSqr() = dot(this)
    fun length() = sqrt(lengthSqr())
    fun normalize(): Vec3 = length().let { if (it < 1.0E-4) ZERO else scale(1.0 / it) }
    fun distanceToSqr(o: Vec3) = subtract(o).lengthSqr()
    fun distanceTo(o: Vec3) = sqrt(distanceToSqr(o))
    fun lerp(o: Vec3, t: Double) = Vec3(x + (o.x - x) * t, y + (o.y - y) * t, z + (o.z - z) * t)
    fun m_82549_(o: Vec3) = add(o)
    fun m_82520_(dx: Double, dy: Double, dz: Double) = add(dx, dy, dz)
    fun m_82546_(o: Vec3) = subtract(o)
    fun m_82490_(f: Double) = scale(f)
    fun m_82526_(o: Vec3) = dot(o)
    fun m_82537_(o: Vec3) = cross(o)
    fun m_82556_() = lengthSqr()
    fun m_82553_() = length()
    fun m_82541_() = normalize()
    fun m_82557_(o: Vec3) = distanceToSqr(o)
    fun m_82554_(o: Vec3) = distanceTo(o)
    fun m_165921_(o: Vec3, t: Double) = lerp(o, t)
    override fun equals(other: Any?) = other is Vec3 && other.x == x && other.y == y && other.z == z
    override fun hashCode() = (x to y to z).hashCode()
    // Prints two decimals without brackets here, while Minecraft's Vec3 prints full values as (x,
    // y, z).
    override fun toString() = "%.2f %.2f %.2f".format(x, y, z)

    companion object {
        @JvmField val ZERO = Vec3(0.0, 0.0, 0.0)
        val f_82478_ get() = ZERO
        fun atLowerCornerOf(v: Vec3i) = Vec3(v.x.toDouble(), v.y.toDouble(), v.z.toDouble())
        fun m_82528_(v: Vec3i) = atLowerCornerOf(v)
    }
}

class AABB(x1: Double, y1: Double, z1: Double, x2: Double, y2: Double, z2: Double) {
    @JvmField val minX = min(x1, x2); @JvmField val minY = min(y1, y2); @JvmField val minZ = min(z1, z2)
    @JvmField val maxX = max(x1, x2); @JvmField val maxY = max(y1, y2); @JvmField val maxZ = max(z1, z2)
    constructor(a: Vec3, b: Vec3) : this(a.x, a.y, a.z, b.x, b.y, b.z)
    val xsize get() = maxX - minX
    val ysize get() = maxY - minY
    val zsize get() = maxZ - minZ
    val center get() = Vec3((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2)
    fun inflate(d: Double) = AABB(minX - d, minY - d, minZ - d, maxX + d, maxY + d, maxZ + d)
    fun intersects(o: AABB) = minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ
    fun contains(p: Vec3) = p.x >= minX && p.x < maxX && p.y >= minY && p.y < maxY && p.z >= minZ && p.z < maxZ

    /**
     * A segment that starts inside the box returns its start point here. Minecraft's clip returns
     * empty, since it only reports a face the segment enters.
     */
    fun clip(a: Vec3, b: Vec3): Optional<Vec3> {
        var t0 = 0.0
        var t1 = 1.0
        val from = doubleArrayOf(a.x, a.y, a.z)
        val delta = doubleArrayOf(b.x - a.x, b.y - a.y, b.z - a.z)
        val lo = doubleArrayOf(minX, minY, minZ)
        val hi = doubleArrayOf(maxX, maxY, maxZ)
        for (i in 0..2) {
            if (delta[i] == 0.0) {
                if (from[i] < lo[i] || from[i] > hi[i]) return Optional.empty()
                continue
            }
            var near = (lo[i] - from[i]) / delta[i]
            var far = (hi[i] - from[i]) / delta[i]
            if (near > far) near = far.also { far = near }
            t0 = max(t0, near)
            t1 = min(t1, far)
            if (t0 > t1) return Optional.empty()
        }
        return Optional.of(a.lerp(b, t0))
    }
    fun m_82400_(d: Double) = inflate(d)
    fun m_82390_(p: Vec3) = contains(p)
    fun m_82371_(a: Vec3, b: Vec3) = clip(a, b)
}

abstract class HitResult(@JvmField val location: Vec3) {
    enum class Type { MISS, BLOCK, ENTITY }
    abstract val type: Type
    fun m_6662_() = type
    fun m_82450_() = location
}

class BlockHitResult(location: Vec3, val direction: Direction, val blockPos: BlockPos, private val miss: Boolean) : HitResult(location) {
    override val type get() = if (miss) Type.MISS else Type.BLOCK
    fun m_82434_() = direction
}

class EntityHitResult(val entity: Entity, location: Vec3 = entity.position()) : HitResult(location) {
    override val type get() = Type.ENTITY
}
