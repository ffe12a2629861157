// Stand-in for Minecraft 1.20.1's view frustum: the stand-in draws nothing, so it sees everything.
package net.minecraft.client.renderer.culling

import net.minecraft.world.phys.*

class Frustum {
    fun m_113029_(box: AABB) = true
}
