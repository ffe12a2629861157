/*
 * Client-to-server message carrying a hand, an identity UUID and a direction number. All three are
 * passed unchanged to BeaconInput.key on the server thread.
 */
package com.example.sbwhelldiver.network

import com.example.sbwhelldiver.stratagem.BeaconInput
import java.util.UUID
import java.util.function.Supplier
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.world.InteractionHand
import net.minecraftforge.network.NetworkEvent

class BeaconKeyPacket(val hand: InteractionHand, val identity: UUID, val direction: Int) {
    fun encode(buf: FriendlyByteBuf) {
        // The write order must match decode: hand, UUID, direction.
        buf.writeEnum(hand)
        buf.writeUUID(identity)
        buf.writeInt(direction)
    }

    companion object {
        fun decode(buf: FriendlyByteBuf) = BeaconKeyPacket(buf.readEnum(InteractionHand::class.java), buf.readUUID(), buf.readInt())

        fun handle(packet: BeaconKeyPacket, context: Supplier<NetworkEvent.Context>) {
            // The sender is read before the work is queued. It is null when the packet arrives on
            // a client, and then nothing runs.
            val sender = context.get().sender
            context.get().enqueueWork { if (sender != null) BeaconInput.key(sender, packet.hand, packet.identity, packet.direction) }
            context.get().packetHandled = true
        }
    }
}
