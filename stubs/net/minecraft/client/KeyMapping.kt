// Stand-in for Minecraft 1.20.1's key mappings: down while its key is held and its context is active.
package net.minecraft.client

import com.mojang.blaze3d.platform.*
import net.minecraftforge.client.settings.*

class KeyMapping(val name: String, val keyConflictContext: IKeyConflictContext, val type: InputConstants.Type, val key: Int, val category: String) {
    private var held = false
    val isDown get() = held && keyConflictContext.isActive
    fun setDown(down: Boolean) { held = down }
}
