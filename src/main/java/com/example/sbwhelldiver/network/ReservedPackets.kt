package com.example.sbwhelldiver.network

import java.util.function.Supplier
import net.minecraft.network.FriendlyByteBuf
import net.minecraftforge.network.NetworkEvent

/**
 * Only the wire ids of these messages are kept: no part of the mod sends them or acts on them, so each has no
 * fields and its handler only marks it handled.
 */
abstract class ReservedPacket {
    fun encode(buf: FriendlyByteBuf) = Unit

    open class Codec<T : ReservedPacket>(private val create: () -> T) {
        fun decode(buf: FriendlyByteBuf) = create()
        fun handle(packet: T, context: Supplier<NetworkEvent.Context>) { context.get().packetHandled = true }
    }
}

class HmgInputPacket : ReservedPacket() { companion object : Codec<HmgInputPacket>(::HmgInputPacket) }

class MarkRequestPacket : ReservedPacket() { companion object : Codec<MarkRequestPacket>(::MarkRequestPacket) }

class MarkSnapshotPacket : ReservedPacket() { companion object : Codec<MarkSnapshotPacket>(::MarkSnapshotPacket) }

class MarkFeedbackPacket : ReservedPacket() { companion object : Codec<MarkFeedbackPacket>(::MarkFeedbackPacket) }

class MarkEnabledPacket : ReservedPacket() { companion object : Codec<MarkEnabledPacket>(::MarkEnabledPacket) }

class DropPreparePacket : ReservedPacket() { companion object : Codec<DropPreparePacket>(::DropPreparePacket) }

class DropReadyPacket : ReservedPacket() { companion object : Codec<DropReadyPacket>(::DropReadyPacket) }

class DropCancelPacket : ReservedPacket() { companion object : Codec<DropCancelPacket>(::DropCancelPacket) }

class DropSteerPacket : ReservedPacket() { companion object : Codec<DropSteerPacket>(::DropSteerPacket) }
