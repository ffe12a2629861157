/*
 * Server-to-client message for a beacon that could not make its call. It carries the stratagem id
 * and the beacon's loadout ids, and on the client hands both to StratagemClient.deploymentFailed
 * on the main thread.
 */
package com.example.sbwhelldiver.network

import com.example.sbwhelldiver.client.StratagemClient
import java.util.function.Supplier
import net.minecraft.network.FriendlyByteBuf
import net.minecraftforge.network.NetworkEvent

class BeaconFailurePacket(val stratagemId: String, val loadoutIds: List<String>) {
    fun encode(buf: FriendlyByteBuf) {
        buf.writeUtf(stratagemId)
        // The count goes first so decode knows how many strings to read. The field order must
        // match decode.
        buf.writeInt(loadoutIds.size)
        loadoutIds.forEach(buf::writeUtf)
    }

    companion object {
        fun decode(buf: FriendlyByteBuf) = BeaconFailurePacket(buf.readUtf(), List(buf.readInt()) { buf.readUtf() })

        fun handle(packet: BeaconFailurePacket, context: Supplier<NetworkEvent.Context>) {
            context.get().enqueueWork { StratagemClient.deploymentFailed(packet.stratagemId, packet.loadoutIds) }
            context.get().packetHandled = true
        }
    }
}
