/*
 * Creates the mod's SimpleChannel and binds twelve message types to it, each with its encoder,
 * decoder, handler and a fixed direction. Beacon keys, throws, HMG input, mark requests, drop
 * readiness and steering travel from client to server. Failure, mark snapshot, mark feedback, mark
 * enabled, drop prepare and drop cancel travel from server to client. register also adds two Forge
 * event listeners that feed player tick and logout into BeaconInput. register must run before any
 * of these messages are sent, because CHANNEL only knows a message type after it is registered.
 */
package com.example.sbwhelldiver.network

import com.example.sbwhelldiver.stratagem.BeaconInput
import java.util.Optional
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.minecraftforge.common.MinecraftForge
import net.minecraftforge.event.TickEvent
import net.minecraftforge.event.entity.player.PlayerEvent
import net.minecraftforge.network.NetworkDirection
import net.minecraftforge.network.NetworkRegistry
import net.minecraftforge.network.simple.SimpleChannel

object BeaconNetwork {
    /**
     * The protocol version is "7", and both the client and the server predicate accept only an
     * exact "7", so a peer that reports any other version fails the check.
     */
    val CHANNEL: SimpleChannel = NetworkRegistry.newSimpleChannel(
        ResourceLocation("sbw_helldiver", "beacon"), { "7" }, { it == "7" }, { it == "7" })

    fun register() {
        // The numbers 0 to 11 are the discriminators written on the wire. Changing or reordering
        // them without also changing the version "7" would let mismatched peers decode one packet
        // as another type.
        CHANNEL.registerMessage(0, BeaconKeyPacket::class.java, { p, b -> p.encode(b) }, { BeaconKeyPacket.decode(it) }, { p, c -> BeaconKeyPacket.handle(p, c) }, Optional.of(NetworkDirection.PLAY_TO_SERVER))
        CHANNEL.registerMessage(1, BeaconThrowPacket::class.java, { p, b -> p.encode(b) }, { BeaconThrowPacket.decode(it) }, { p, c -> BeaconThrowPacket.handle(p, c) }, Optional.of(NetworkDirection.PLAY_TO_SERVER))
        CHANNEL.registerMessage(2, BeaconFailurePacket::class.java, { p, b -> p.encode(b) }, { BeaconFailurePacket.decode(it) }, { p, c -> BeaconFailurePacket.handle(p, c) }, Optional.of(NetworkDirection.PLAY_TO_CLIENT))
        CHANNEL.registerMessage(3, HmgInputPacket::class.java, { p, b -> p.encode(b) }, { HmgInputPacket.decode(it) }, { p, c -> HmgInputPacket.handle(p, c) }, Optional.of(NetworkDirection.PLAY_TO_SERVER))
        CHANNEL.registerMessage(4, MarkRequestPacket::class.java, { p, b -> p.encode(b) }, { MarkRequestPacket.decode(it) }, { p, c -> MarkRequestPacket.handle(p, c) }, Optional.of(NetworkDirection.PLAY_TO_SERVER))
        CHANNEL.registerMessage(5, MarkSnapshotPacket::class.java, { p, b -> p.encode(b) }, { MarkSnapshotPacket.decode(it) }, { p, c -> MarkSnapshotPacket.handle(p, c) }, Optional.of(NetworkDirection.PLAY_TO_CLIENT))
        CHANNEL.registerMessage(6, MarkFeedbackPacket::class.java, { p, b -> p.encode(b) }, { MarkFeedbackPacket.decode(it) }, { p, c -> MarkFeedbackPacket.handle(p, c) }, Optional.of(NetworkDirection.PLAY_TO_CLIENT))
        CHANNEL.registerMessage(7, MarkEnabledPacket::class.java, { p, b -> p.encode(b) }, { MarkEnabledPacket.decode(it) }, { p, c -> MarkEnabledPacket.handle(p, c) }, Optional.of(NetworkDirection.PLAY_TO_CLIENT))
        CHANNEL.registerMessage(8, DropPreparePacket::class.java, { p, b -> p.encode(b) }, { DropPreparePacket.decode(it) }, { p, c -> DropPreparePacket.handle(p, c) }, Optional.of(NetworkDirection.PLAY_TO_CLIENT))
        CHANNEL.registerMessage(9, DropReadyPacket::class.java, { p, b -> p.encode(b) }, { DropReadyPacket.decode(it) }, { p, c -> DropReadyPacket.handle(p, c) }, Optional.of(NetworkDirection.PLAY_TO_SERVER))
        CHANNEL.registerMessage(10, DropCancelPacket::class.java, { p, b -> p.encode(b) }, { DropCancelPacket.decode(it) }, { p, c -> DropCancelPacket.handle(p, c) }, Optional.of(NetworkDirection.PLAY_TO_CLIENT))
        CHANNEL.registerMessage(11, DropSteerPacket::class.java, { p, b -> p.encode(b) }, { DropSteerPacket.decode(it) }, { p, c -> DropSteerPacket.handle(p, c) }, Optional.of(NetworkDirection.PLAY_TO_SERVER))
        // Only at the START phase and only for server players; throwActivated also calls
        // observeHands, so hand state is refreshed on every tick and again right before a throw.
        MinecraftForge.EVENT_BUS.addListener { event: TickEvent.PlayerTickEvent ->
            if (event.phase == TickEvent.Phase.START && event.player is ServerPlayer) BeaconInput.observeHands(event.player as ServerPlayer)
        }
        // The logout UUID comes from the same m_20148_() call that BeaconItem passes to
        // BeaconInput.reset, so both refer to the player by the same key.
        MinecraftForge.EVENT_BUS.addListener { event: PlayerEvent.PlayerLoggedOutEvent -> BeaconInput.logout(event.entity.m_20148_()) }
    }
}
