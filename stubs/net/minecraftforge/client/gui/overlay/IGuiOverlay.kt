// Stand-in for Forge's GUI overlays.
package net.minecraftforge.client.gui.overlay

import net.minecraft.client.gui.*

class ForgeGui

fun interface IGuiOverlay {
    fun render(gui: ForgeGui, graphics: GuiGraphics, partialTick: Float, screenWidth: Int, screenHeight: Int)
}
