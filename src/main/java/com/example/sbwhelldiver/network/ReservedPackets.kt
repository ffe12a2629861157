package com.example.sbwhelldiver.network

import java.util.function.Supplier
import net.minecraft.network.FriendlyByteBuf
import net.minecraftforge.network.NetworkEvent

// Only the wire ids of these messages are kept: no part of the mod sends them or acts on them, so each has no
// fields and its handler only marks it handled.

class HmgInputPacket {
    fun encode(buf: FriendlyByteBuf) = Unit

    companion object {
        fun decode(buf: FriendlyByteBuf) = HmgInputPacket()
        fun handle(packet: HmgInputPacket, context: Supplier<NetworkEvent.Context>) { context.get().packetHandled = true }
    }
}

class MarkRequestPacket {
    fun encode(buf: FriendlyByteBuf) = Unit

    companion object {
        fun decode(buf: FriendlyByteBuf) = MarkRequestPacket()
        fun handle(packet: MarkRequestPacket, context: Supplier<NetworkEvent.Context>) { context.get().packetHandled = true }
    }
}

class MarkSnapshotPacket {
    fun encode(buf: FriendlyByteBuf) = Unit

    companion object {
        fun decode(buf: FriendlyByteBuf) = MarkSnapshotPacket()
        fun handle(packet: MarkSnapshotPacket, context: Supplier<NetworkEvent.Context>) { context.get().packetHandled = true }
    }
}

class MarkFeedbackPacket {
    fun encode(buf: FriendlyByteBuf) = Unit

    companion object {
        fun decode(buf: FriendlyByteBuf) = MarkFeedbackPacket()
        fun handle(packet: MarkFeedbackPacket, context: Supplier<NetworkEvent.Context>) { context.get().packetHandled = true }
    }
}

class MarkEnabledPacket {
    fun encode(buf: FriendlyByteBuf) = Unit

    companion object {
        fun decode(buf: FriendlyByteBuf) = MarkEnabledPacket()
        fun handle(packet: MarkEnabledPacket, context: Supplier<NetworkEvent.Context>) { context.get().packetHandled = true }
    }
}

class DropPreparePacket {
    fun encode(buf: FriendlyByteBuf) = Unit

    companion object {
        fun decode(buf: FriendlyByteBuf) = DropPreparePacket()
        fun handle(packet: DropPreparePacket, context: Supplier<NetworkEvent.Context>) { context.get().packetHandled = true }
    }
}

class DropReadyPacket {
    fun encode(buf: FriendlyByteBuf) = Unit

    companion object {
        fun decode(buf: FriendlyByteBuf) = DropReadyPacket()
        fun handle(packet: DropReadyPacket, context: Supplier<NetworkEvent.Context>) { context.get().packetHandled = true }
    }
}

class DropCancelPacket {
    fun encode(buf: FriendlyByteBuf) = Unit

    companion object {
        fun decode(buf: FriendlyByteBuf) = DropCancelPacket()
        fun handle(packet: DropCancelPacket, context: Supplier<NetworkEvent.Context>) { context.get().packetHandled = true }
    }
}

class DropSteerPacket {
    fun encode(buf: FriendlyByteBuf) = Unit

    companion object {
        fun decode(buf: FriendlyByteBuf) = DropSteerPacket()
        fun handle(packet: DropSteerPacket, context: Supplier<NetworkEvent.Context>) { context.get().packetHandled = true }
    }
}
