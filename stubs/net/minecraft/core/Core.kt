// Stand-in for Minecraft 1.20.1's directions, block positions and holders: only the members the mod calls.
package net.minecraft.core

import kotlin.math.floor


open class Vec3i(val x: Int, val y: Int, val z: Int) {
    override fun equals(other: Any?) = other is Vec3i && other.x == x && other.y == y && other.z == z
    override fun hashCode() = (x * 31 + y) * 31 + z
    /**
     * Prints a plain "x y z", while Minecraft's Vec3i prints its class name with labelled
     * coordinates.
     */
    override fun toString() = "$x $y $z"
}

class BlockPos(x: Int, y: Int, z: Int) : Vec3i(x, y, z) {
    fun relative(d: Direction) = d.getNormal().let { BlockPos(x + it.x, y + it.y, z + it.z) }
    companion object {
        fun containing(x: Double, y: Double, z: Double) = BlockPos(floor(x).toInt(), floor(y).toInt(), floor(z).toInt())
    }
}

enum class Direction(private val normal: Vec3i) {
    DOWN(Vec3i(0, -1, 0)), UP(Vec3i(0, 1, 0)), NORTH(Vec3i(0, 0, -1)), SOUTH(Vec3i(0, 0, 1)), WEST(Vec3i(-1, 0, 0)), EAST(Vec3i(1, 0, 0));
    fun getNormal() = normal
    fun m_122436_() = normal
}

class Holder<T>(private val value: T) {
    fun value() = value
}
