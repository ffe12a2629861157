/*
 * Client screen for BeaconLoadoutMenu. The left column shows the held beacon's current loadout,
 * read fresh from the stack every frame. The right column shows one button for each entry of
 * Stratagems.ALL. A click sends the button's index to the server as a menu button id, and
 * BeaconLoadoutMenu toggles that stratagem there. The screen changes nothing itself; it shows the
 * result once the changed stack reaches the client.
 */
package com.example.sbwhelldiver.client

import com.example.sbwhelldiver.menu.BeaconLoadoutMenu
import com.example.sbwhelldiver.stratagem.BeaconData
import com.example.sbwhelldiver.stratagem.Stratagems
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen
import net.minecraft.network.chat.Component
import net.minecraft.world.entity.player.Inventory

class BeaconLoadoutScreen(menu: BeaconLoadoutMenu, inventory: Inventory, title: Component) :
    AbstractContainerScreen<BeaconLoadoutMenu>(menu, inventory, title) {
    /**
     * Set in the constructor, before the screen's init centres the panel, so leftPos and topPos
     * are computed for this 260 by 140 size.
     */
    init {
        imageWidth = 260
        imageHeight = 140
    }

    private fun buttonX() = leftPos + 136
    /**
     * Each button sits 22 pixels below the previous one and is 20 tall, so button 3 spans topPos +
     * 86 to topPos + 106.
     */
    private fun buttonY(index: Int) = topPos + 20 + index * 22

    override fun render(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xE0101C18.toInt())
        graphics.drawString(font, title, leftPos + 8, topPos + 6, 0xEAF0EB, false)
        val loadout = BeaconData.loadout(playerInventory.player.getItemInHand(menu.hand))
        loadout.forEachIndexed { index, definition ->
            val y = topPos + 20 + index * 28
            graphics.fill(leftPos + 8, y, leftPos + 124, y + 24, 0x80304038.toInt())
            if (definition == null) {
                graphics.drawString(font, Component.translatable("hud.sbw_helldiver.empty_slot", index + 1), leftPos + 12, y + 8, 0x9DAFA3, false)
            } else {
                // Draws the whole 64 by 64 icon texture scaled down into a 16 by 16 square.
                graphics.blit(definition.icon, leftPos + 12, y + 4, 16, 16, 0f, 0f, 64, 64, 64, 64)
                graphics.drawString(font, Component.translatable(definition.translation), leftPos + 32, y + 8, 0xF4F4EF, false)
            }
        }
        Stratagems.ALL.forEachIndexed { index, definition ->
            val y = buttonY(index)
            // A button whose stratagem is already in the loadout gets the other fill.
            graphics.fill(buttonX(), y, buttonX() + 116, y + 20, if (definition in loadout) 0xFF2E6B50.toInt() else 0xFF38423D.toInt())
            graphics.blit(definition.icon, buttonX() + 2, y + 2, 16, 16, 0f, 0f, 64, 64, 64, 64)
            graphics.drawString(font, Component.translatable(definition.translation), buttonX() + 22, y + 6, 0xF4F4EF, false)
        }
    }

    override fun mouseClicked(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // The index in Stratagems.ALL doubles as the menu button id that clickMenuButton looks up.
        // A click outside every button returns false.
        val index = Stratagems.ALL.indices.firstOrNull { mouseX >= buttonX() && mouseX < buttonX() + 116 && mouseY >= buttonY(it) && mouseY < buttonY(it) + 20 }
            ?: return false
        minecraft.gameMode?.handleInventoryButtonClick(menu.containerId, index)
        return true
    }
}
