package com.example.sbwhelldiver.stratagem

import com.example.sbwhelldiver.item.BeaconItem
import java.util.UUID
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand

/** The server's side of code entry: one pending input per player, for one beacon in one hand. */
object BeaconInput {
    private class Pending(val identity: UUID, val hand: InteractionHand) {
        val prefix = mutableListOf<Int>()
    }

    private val pending = HashMap<UUID, Pending>()
    private val observed = HashMap<UUID, List<UUID?>>()

    /** -2 starts a fresh sequence, -1 drops the pending input, 0 to 3 append a direction. */
    fun key(player: ServerPlayer, hand: InteractionHand, identity: UUID, direction: Int) {
        val stack = player.getItemInHand(hand)
        if (stack.item !is BeaconItem || BeaconData.identity(stack) != identity) return
        if (direction == -2) {
            BeaconData.clear(stack)
            pending[player.uuid] = Pending(identity, hand)
            return
        }
        if (direction !in 0..3) return reset(player.uuid)
        if (BeaconData.selected(stack) != null) return
        val input = pending[player.uuid]?.takeIf { it.identity == identity && it.hand == hand } ?: Pending(identity, hand).also { pending[player.uuid] = it }
        input.prefix += direction
        val matches = Stratagems.matching(BeaconData.loadout(stack), input.prefix)
        if (matches.isEmpty()) input.prefix.clear()
        val typed = matches.firstOrNull { it.code == input.prefix } ?: return
        BeaconData.select(stack, typed)
        reset(player.uuid)
        player.inventory.setChanged()
        player.containerMenu.broadcastChanges()
    }

    fun reset(player: UUID) { pending.remove(player) }

    fun logout(player: UUID) {
        pending.remove(player)
        observed.remove(player)
    }

    /** Drops the pending input when the beacons in the player's hands differ from the last observation. */
    fun observeHands(player: ServerPlayer) {
        val hands = InteractionHand.values().map { hand -> player.getItemInHand(hand).takeIf { it.item is BeaconItem }?.let(BeaconData::identity) }
        if (observed.put(player.uuid, hands) != hands) reset(player.uuid)
    }
}
