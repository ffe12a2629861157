// Stand-in for Forge's extra entity spawn data, written on the server and read by the client copy.
package net.minecraftforge.entity

import net.minecraft.network.*

interface IEntityAdditionalSpawnData {
    fun writeSpawnData(buffer: FriendlyByteBuf)
    fun readSpawnData(buffer: FriendlyByteBuf)
}
