/*
 * Client-to-server throw request. On the server thread it calls throwActivated on the BeaconItem
 * in the named hand, passing the identity UUID through.
 */
package com.example.sbwhelldiver.network

import com.example.sbwhelldiver.item.BeaconItem
import java.util.UUID
import java.util.function.Supplier
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.world.InteractionHand
import net.minecraftforge.network.NetworkEvent

class BeaconThrowPacket(val hand: InteractionHand, val identity: UUID) {
    fun encode(buf: FriendlyByteBuf) {
        buf.writeEnum(hand)
        buf.writeUUID(identity)
    }

    companion object {
        fun decode(buf: FriendlyByteBuf) = BeaconThrowPacket(buf.readEnum(InteractionHand::class.java), buf.readUUID())

        fun handle(packet: BeaconThrowPacket, context: Supplier<NetworkEvent.Context>) {
            val sender = context.get().sender
            context.get().enqueueWork {
                // Does nothing if the sender is missing or that hand no longer holds a BeaconItem.
                if (sender != null) (sender.getItemInHand(packet.hand).item as? BeaconItem)?.throwActivated(sender, packet.hand, packet.identity)
            }
            // Marked handled at once; the work itself runs later on the main thread.
            context.get().packetHandled = true
        }
    }
}
