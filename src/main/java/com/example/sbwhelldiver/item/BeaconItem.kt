/*
 * Keeps a beacon item's identity, loadout and selected or activated stratagem on the stack through
 * BeaconData, and keeps per-player input state in BeaconInput keyed by m_20148_(). The per-tick
 * hook gives each stack an identity and disarms an activated stack once it leaves both hands. The
 * m_6144_ branch of use wipes the stack's selection and opens the loadout menu for the using hand.
 * throwActivated re-checks the hand, identity and player, spawns a StratagemBeacon, then resets
 * state and registers this item with m_36335_.
 */
package com.example.sbwhelldiver.item

import com.example.sbwhelldiver.entity.StratagemBeacon
import com.example.sbwhelldiver.init.ModEntities
import com.example.sbwhelldiver.menu.BeaconLoadoutMenu
import com.example.sbwhelldiver.stratagem.BeaconData
import com.example.sbwhelldiver.stratagem.BeaconInput
import java.util.UUID
import java.util.function.Consumer
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import net.minecraft.stats.Stats
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResultHolder
import net.minecraft.world.SimpleMenuProvider
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.TooltipFlag
import net.minecraft.world.level.Level
import net.minecraftforge.client.extensions.common.IClientItemExtensions
import net.minecraftforge.network.NetworkHooks

class BeaconItem(properties: Properties) : Item(properties) {
    override fun m_6883_(stack: ItemStack, level: Level, entity: Entity, slot: Int, selected: Boolean) {
        // Everything below runs only when f_46443_ is false, so identity assignment and disarming
        // happen on one side only.
        if (level.f_46443_) return
        BeaconData.ensureIdentity(stack)
        // Reference comparison: an activated beacon that is neither the main-hand nor the off-hand
        // stack loses its activated stratagem, so it stays armed only while held.
        if (entity is Player && entity.m_21205_() !== stack && entity.m_21206_() !== stack) {
            val tag = stack.m_41783_()
            // Only a stack carrying the ActivatedStratagem key is disarmed: its BeaconData is
            // cleared, that player's BeaconInput is reset, and m_6596_ is called on the inventory.
            if (tag != null && tag.m_128441_("ActivatedStratagem")) { BeaconData.clear(stack); BeaconInput.reset(entity.m_20148_()); entity.m_150109_().m_6596_() }
        }
    }

    override fun m_7203_(level: Level, player: Player, hand: InteractionHand): InteractionResultHolder<ItemStack> {
        val stack = player.m_21120_(hand)
        // While m_20159_ is true the stack is returned through m_19098_ with no effect.
        if (player.m_20159_()) return InteractionResultHolder.m_19098_(stack)
        if (player.m_6144_()) {
            if (player is ServerPlayer) {
                BeaconData.ensureIdentity(stack)
                BeaconData.clear(stack)
                BeaconInput.reset(player.m_20148_())
                // The same hand goes to the server-side menu and into the buffer written for the
                // client, so both sides address the same held stack.
                NetworkHooks.openScreen(player, SimpleMenuProvider({ id, inv, _ -> BeaconLoadoutMenu(id, inv, hand) }, Component.m_237115_("screen.sbw_helldiver.loadout"))) { buf -> buf.m_130068_(hand) }
            }
            return InteractionResultHolder.m_19092_(stack, level.f_46443_)
        }
        return InteractionResultHolder.m_19100_(stack)
    }

    /**
     * Returns true only when the level accepted a new beacon entity. The identity argument must
     * equal the stack's BeaconData identity, so a request cannot act on a different stack that has
     * since moved into that hand.
     */
    fun throwActivated(player: ServerPlayer, hand: InteractionHand, identity: UUID): Boolean {
        BeaconInput.observeHands(player)

        val stack = player.m_21120_(hand)
        if (stack.m_41720_() !== this) return false
        if (BeaconData.identity(stack) != identity) return false
        if (player.m_5833_() || player.m_20159_()
            || player.f_36096_ !== player.f_36095_
            || player.m_36335_().m_41519_(this)) return false
        // A stack with no selected stratagem cannot be thrown, and the selected value itself is
        // not used here.
        BeaconData.selected(stack) ?: return false

        val level = player.m_9236_()
        val entity = StratagemBeacon(ModEntities.STRATAGEM_BEACON.get(), player, level)
        entity.m_37446_(stack.m_255036_(1))
        entity.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0f, 1.5f, 0.5f)
        // If the level rejects the entity, no state is cleared and m_41524_ is not called.
        if (!level.m_7967_(entity)) return false

        // m_41524_(this, 4) goes to the same m_36335_ object whose m_41519_(this) check rejects
        // throws above.
        BeaconData.clear(stack)
        BeaconInput.reset(player.m_20148_())
        player.m_36335_().m_41524_(this, 4)
        player.m_150109_().m_6596_()
        player.f_36096_.m_38946_()
        player.m_36246_(Stats.f_12982_.m_12902_(this))
        return true
    }

    override fun m_7373_(stack: ItemStack, level: Level?, tooltip: MutableList<Component>, flag: TooltipFlag) {
        tooltip.add(Component.m_237115_("tooltip.sbw_helldiver.beacon_controls"))
        // Empty loadout slots are skipped, and each filled slot adds one line from its translation
        // key.
        BeaconData.loadout(stack).filterNotNull().forEach { tooltip.add(Component.m_237115_(it.translation)) }
        val selected = BeaconData.selected(stack)
        if (selected != null) tooltip.add(Component.m_237110_("tooltip.sbw_helldiver.beacon_ready", Component.m_237115_(selected.translation)))
    }

    override fun initializeClient(consumer: Consumer<IClientItemExtensions>) {
        // This anonymous object overrides nothing, so every IClientItemExtensions method keeps its
        // default.
        consumer.accept(object : IClientItemExtensions {})
    }
}
