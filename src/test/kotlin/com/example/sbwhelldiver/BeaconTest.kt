/*
 * Drives one integrated game through play() command lines and checks the output printed by the
 * stub game together with server state. The tests cover loadout editing, code entry on the client
 * and on the server, throwing, and a call-down that succeeds or fails. Each test first calls
 * Minecraft.start(), which joins a fresh world and server on the single game instance.
 */
package com.example.sbwhelldiver

import com.example.sbwhelldiver.client.StratagemClient
import com.example.sbwhelldiver.entity.*
import com.example.sbwhelldiver.entity.AbstractHellpodEntity.Phase
import com.example.sbwhelldiver.init.ModItems
import com.example.sbwhelldiver.menu.BeaconLoadoutMenu
import com.example.sbwhelldiver.stratagem.*
import java.util.UUID
import net.minecraft.client.Minecraft
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionHand.*
import net.minecraft.world.level.GameType
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class BeaconTest {
    private fun selected() = BeaconData.selected(hand())?.id
    /**
     * Drops the first two key presses of a code: for laser_sentry, s w d s w a becomes d s w a,
     * which completes the code only while the first two are still pending.
     */
    private fun rest(id: String) = keys(id).drop(2).toTypedArray()

    @Test
    fun `a pick fills the first empty entry, a second takes it out, a fifth does nothing`() {
        Minecraft.start()
        // The clicks go flame into index 0, laser into 1, then flame out of 0, tesla into 0,
        // mortar into 2 and ems into 3; the last flame finds no empty entry, so it changes
        // nothing.
        val shown = loadout("flame_sentry", "laser_sentry", "flame_sentry", "tesla_tower", "mortar_sentry", "ems_mortar_sentry", "flame_sentry")
        assertTrue("screen opened: Stratagem Loadout" in shown && "screen closed" in shown)
        assertEquals(listOf("tesla_tower", "laser_sentry", "mortar_sentry", "ems_mortar_sentry"), BeaconData.loadoutIds(hand()))
        // Tooltip lines follow the loadout order that the previous assertion checks.
        assertTrue("tooltip: Tesla Tower\ntooltip: Laser Sentry\ntooltip: Mortar Sentry\ntooltip: EMS Mortar Sentry" in play("tooltip"))
    }

    @Test
    fun `with Alt held a code lights its arrows, holds the player and selects`() {
        Minecraft.start()
        loadout("laser_sentry", "mortar_sentry")
        play("slot 4", "key alt down", "tick 5")
        assertEquals(0, server.player.inventory.selected)
        // Mortar's code is s w d d s, so after s and w the printed frame must contain this fill
        // colour.
        assertTrue("#FF82FFD0" in play("press s", "press w", "frame"))
        play("press d", "press d", "press s", "key w down", "tick 3", "key w up")
        // Holding W for three ticks while Alt is down must leave the player's z at 0.0, and the
        // code must be selected at the same time.
        assertEquals("mortar_sentry" to 0.0, selected() to server.player.z)
        assertTrue("tooltip: Ready: Mortar Sentry" in play("tooltip") && "\"Ready to throw\"" in play("frame"))
    }

    @Test
    fun `a wrong key flashes red, and it, 101 idle ticks or Alt's release drop the prefix`() {
        Minecraft.start()
        loadout("laser_sentry")
        // Laser's code starts s w, so the second s is wrong, and the frame must show this flash
        // colour.
        assertTrue("#FFF07668" in play("key alt down", "tick 5", "press s", "press s", "frame"))
        // Twelve ticks later the client prefix is empty and the flash is gone.
        assertTrue(StratagemClient.prefix.isEmpty() && "#FFF07668" !in play("tick 12", "frame"))
        // After 102 idle ticks the remaining keys alone must not select anything.
        play("press s", "press w", "tick 102", *rest("laser_sentry"), "tick 1")
        assertNull(selected())
        // Releasing and pressing Alt again between the two halves must also lose the prefix.
        play("press s", "press w", "key alt up", "tick 1", "key alt down", "tick 1", *rest("laser_sentry"), "tick 1")
        assertNull(selected())
        play(*keys("laser_sentry"), "tick 1")
        assertEquals("laser_sentry", selected())
    }

    @Test
    fun `the server takes keys for that beacon in that hand, and drops them on -1, -2 and new hands`() {
        Minecraft.start()
        loadout("mortar_sentry")
        val player = server.player
        val identity = BeaconData.identity(hand())!!
        // Sends directions straight to BeaconInput.key, with no client involved; the hand and
        // identity can be changed per call.
        fun type(vararg directions: Int, hand: InteractionHand = MAIN_HAND, id: UUID = identity) = directions.forEach { BeaconInput.key(player, hand, id, it) }
        // 2, 0, 1, 1 is mortar's code less its last key; the calls with a random identity and with
        // the off hand must leave this prefix in place, so the later 2 completes it.
        type(2, 0, 1, 1)
        type(2, id = UUID.randomUUID())
        type(2, hand = OFF_HAND)
        assertNull(selected())
        type(2)
        assertEquals("mortar_sentry", selected())
        type(-2)
        // -2 first clears the selection; then -1 drops the pending 2, 0, 1, so the later 1 and 2
        // start over instead of completing the code.
        type(2, 0, 1, -1, 1, 2)
        type(2, 0, 1)
        player.inventory.selected = 1
        // With slot 1 selected, the main hand holds no beacon, so the observed hands differ and
        // the pending input is reset.
        BeaconInput.observeHands(player)
        player.inventory.selected = 0
        type(1, 2)
        assertNull(selected())
    }

    @Test
    fun `attack throws a selected beacon, never swings, and the server refuses other throws`() {
        Minecraft.start()
        loadout("laser_sentry")
        assertFalse("player swings" in play("attack", "tick 1"))
        select("laser_sentry")
        val player = server.player
        val item = ModItems.STRATAGEM_BEACON.get()
        val identity = BeaconData.identity(hand())!!
        fun throws(hand: InteractionHand = MAIN_HAND, id: UUID = identity) = item.throwActivated(player, hand, id)
        // A random identity and the off hand must both be refused.
        assertFalse(throws(id = UUID.randomUUID()) || throws(OFF_HAND))
        player.gameMode = GameType.SPECTATOR
        assertFalse(throws())
        player.gameMode = GameType.SURVIVAL
        // An open loadout menu must also block the throw, just as spectator mode does.
        player.containerMenu = BeaconLoadoutMenu(7, player.inventory, MAIN_HAND)
        assertFalse(throws())
        player.containerMenu = player.inventoryMenu
        assertTrue(all<StratagemBeacon>().isEmpty())
        play("attack", "tick 1")
        // The attack throws one beacon entity and clears the selection on the held stack.
        assertEquals(1 to null, all<StratagemBeacon>().size to selected())
        BeaconData.select(hand(), Stratagems.get("laser_sentry")!!)
        // A selection set straight after a throw must still be refused.
        assertFalse(throws())
        play("tick 4", "slot 2", "tick 1")
        // The test expects the beacon left in slot 0 to have lost the selection that was set
        // directly on it above.
        assertNull(BeaconData.selected(player.inventory.getItem(0)))
    }

    @Test
    fun `under open sky a beacon counts down and calls its sentry, which the client sees and reload keeps`() {
        Minecraft.start()
        loadout("tesla_tower")
        select("tesla_tower")
        assertTrue("Tesla Tower: inbound in 2.9 s" in play("attack", "tick 12", "frame"))
        play("tick 60")
        val falling = all<SentryHellpodEntity>().single()
        // Reload rebuilds the pod, so two objects are compared: the new one must still be falling
        // and lower than before.
        play("reload", "tick 1")
        val pod = all<SentryHellpodEntity>().single()
        assertTrue(falling.phase == Phase.FALLING && pod.phase == Phase.FALLING && pod.y < falling.y)
        play("tick 40", "reload", "tick 1")
        val sentry = all<SentryHellpodEntity>().single()
        // Reads the client's copy by the server entity's id, so the phase and kind must have
        // reached the client.
        val copy = Minecraft.getInstance().level!!.getEntity(sentry.id) as SentryHellpodEntity
        assertEquals(listOf(Phase.ACTIVE, SentryHellpodEntity.Kind.TESLA), listOf(sentry.phase, sentry.kind))
        assertEquals(listOf(Phase.ACTIVE, SentryHellpodEntity.Kind.TESLA), listOf(copy.phase, copy.kind))
    }

    @Test
    fun `under a roof it fails and the HUD shows it on that row for 60 ticks`() {
        Minecraft.start()
        loadout("mortar_sentry", "laser_sentry")
        select("laser_sentry")
        // A block is set at 0 6 15 before the throw, and the test expects the call to fail with it
        // in place.
        play("setblock 0 6 15", "attack", "tick 20")
        assertTrue(all<StratagemBeacon>().isEmpty() && all<SentryHellpodEntity>().isEmpty())
        assertTrue("Deployment failed" in play("slot 2", "tick 1", "frame"))
        // Row 1 is laser_sentry's place in the loadout, after mortar_sentry at row 0.
        assertEquals(setOf(1), StratagemClient.lastFailureRows)
        play("tick 60")
        Thread.sleep(200)
        assertFalse("Deployment failed" in play("frame"))
    }
}
