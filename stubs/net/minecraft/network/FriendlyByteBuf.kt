// Stand-in for Minecraft 1.20.1's FriendlyByteBuf, over a real Netty buffer.
package net.minecraft.network

import io.netty.buffer.*
import java.util.*

class FriendlyByteBuf(private val source: ByteBuf = Unpooled.buffer()) {
    fun writeByte(v: Int) = apply { source.writeByte(v) }
    fun readByte() = source.readByte()
    fun writeInt(v: Int) = apply { source.writeInt(v) }
    fun readInt() = source.readInt()
    fun writeLong(v: Long) = apply { source.writeLong(v) }
    fun readLong() = source.readLong()
    fun writeFloat(v: Float) = apply { source.writeFloat(v) }
    fun readFloat() = source.readFloat()
    fun writeDouble(v: Double) = apply { source.writeDouble(v) }
    fun readDouble() = source.readDouble()
    fun writeBoolean(v: Boolean) = apply { source.writeBoolean(v) }
    fun readBoolean() = source.readBoolean()
    fun writeUUID(v: UUID) = writeLong(v.mostSignificantBits).writeLong(v.leastSignificantBits)
    fun readUUID() = UUID(readLong(), readLong())
    // Puts a four-byte int length before the UTF-8 bytes, while Minecraft writes a VarInt and caps
    // the length.
    fun writeUtf(v: String) = v.toByteArray().let { writeInt(it.size); source.writeBytes(it); this }
    fun readUtf() = ByteArray(readInt()).also { source.readBytes(it) }.decodeToString()
    fun writeEnum(v: Enum<*>) = writeInt(v.ordinal)
    fun <T : Enum<T>> readEnum(type: Class<T>): T = type.enumConstants[readInt()]
    fun m_130068_(v: Enum<*>) = writeEnum(v)
    val readableBytes get() = source.readableBytes()
}
