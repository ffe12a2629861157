// Stand-in for Minecraft 1.20.1's GUI drawing: nothing is drawn; on a printed frame each fill, text and texture
// is printed in screen coordinates.
package net.minecraft.client.gui

import com.mojang.blaze3d.vertex.*
import net.minecraft.network.chat.*
import net.minecraft.resources.*

class Font {
    // Every character counts as 6 wide here, while the real font measures each glyph.
    fun width(text: String) = text.length * 6
    fun plainSubstrByWidth(text: String, width: Int) = text.take(maxOf(0, width / 6))
}

class GuiGraphics(private val printed: Boolean) {
    private val pose = PoseStack()
    fun pose() = pose
    private fun out(line: String) { if (printed) println("  $line") }

    fun fill(x1: Int, y1: Int, x2: Int, y2: Int, color: Int) = out("fill ${pose.screen(x1, y1)} to ${pose.screen(x2, y2)} #%08X".format(color))

    fun drawString(font: Font, text: Component, x: Int, y: Int, color: Int, shadow: Boolean): Int {
        out("text \"${text.string}\" at ${pose.screen(x, y)} #%06X".format(color and 0xFFFFFF))
        return x + font.width(text.string)
    }

    fun blit(texture: ResourceLocation, x: Int, y: Int, width: Int, height: Int, u: Float, v: Float, uWidth: Int, vHeight: Int, textureWidth: Int, textureHeight: Int) {
        val found = javaClass.classLoader.getResource("assets/${texture.namespace}/${texture.path}") != null
        out("texture $texture${if (found) "" else " (missing)"} at ${pose.screen(x, y)} to ${pose.screen(x + width, y + height)}")
    }
}
