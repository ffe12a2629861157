package com.example.sbwhelldiver.client

import net.minecraft.client.gui.GuiGraphics

/** One arrow of a stratagem code, drawn as three fills in a 10 by 10 box: tip, head and shaft. */
object ArrowGlyph {
    private val UP = listOf(intArrayOf(4, 0, 6, 2), intArrayOf(2, 2, 8, 4), intArrayOf(4, 4, 6, 10))

    private fun turn(x: Int, y: Int, direction: Int) = when (direction) {
        0 -> x to y
        1 -> 10 - y to x
        2 -> 10 - x to 10 - y
        else -> y to 10 - x
    }

    fun draw(gui: GuiGraphics, x: Int, y: Int, direction: Int, tint: Int, scale: Int) {
        for ((x1, y1, x2, y2) in UP) {
            val (ax, ay) = turn(x1, y1, direction)
            val (bx, by) = turn(x2, y2, direction)
            gui.fill(x + minOf(ax, bx) * scale, y + minOf(ay, by) * scale, x + maxOf(ax, bx) * scale, y + maxOf(ay, by) * scale, tint)
        }
    }
}
