// Stand-in for Minecraft 1.20.1's pose stack, reduced to the 2D translate and scale that GUIs use.
package com.mojang.blaze3d.vertex

class PoseStack {
    private val stack = ArrayDeque(listOf(doubleArrayOf(0.0, 0.0, 1.0, 1.0)))
    fun pushPose() = stack.addLast(stack.last().copyOf())
    fun popPose() { stack.removeLast() }
    fun translate(x: Double, y: Double, z: Double) = stack.last().let { it[0] += x * it[2]; it[1] += y * it[3] }
    fun scale(x: Float, y: Float, z: Float) = stack.last().let { it[2] *= x; it[3] *= y }
    fun screen(x: Number, y: Number) = stack.last().let { "%.1f,%.1f".format(it[0] + x.toDouble() * it[2], it[1] + y.toDouble() * it[3]) }
}
