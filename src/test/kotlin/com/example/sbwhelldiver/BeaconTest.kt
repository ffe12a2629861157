package com.example.sbwhelldiver

import com.example.sbwhelldiver.client.StratagemClient
import com.example.sbwhelldiver.entity.AbstractHellpodEntity.Phase
import com.example.sbwhelldiver.entity.SentryHellpodEntity
import com.example.sbwhelldiver.entity.StratagemBeacon
import com.example.sbwhelldiver.init.ModItems
import com.example.sbwhelldiver.menu.BeaconLoadoutMenu
import com.example.sbwhelldiver.stratagem.BeaconData
import com.example.sbwhelldiver.stratagem.BeaconInput
import com.example.sbwhelldiver.stratagem.Stratagems
import java.util.UUID
import net.minecraft.client.Minecraft
import net.minecraft.world.InteractionHand.MAIN_HAND
import net.minecraft.world.InteractionHand.OFF_HAND
import net.minecraft.world.level.GameType
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class BeaconTest {
    private fun selected() = BeaconData.selected(hand())?.id

    @Test
    fun `the loadout screen puts a pick into the first empty entry, takes a second pick out and refuses a fifth`() {
        Minecraft.start()
        val shown = loadout("flame_sentry", "laser_sentry", "flame_sentry", "tesla_tower", "mortar_sentry", "ems_mortar_sentry", "flame_sentry")
        assertTrue("screen opened: Stratagem Loadout" in shown && "screen closed: Stratagem Loadout" in shown)
        assertEquals(listOf("tesla_tower", "laser_sentry", "mortar_sentry", "ems_mortar_sentry"), BeaconData.loadoutIds(hand()))
        assertTrue(play("tooltip").contains("tooltip: Tesla Tower\ntooltip: Laser Sentry\ntooltip: Mortar Sentry\ntooltip: EMS Mortar Sentry"))
    }

    @Test
    fun `with Alt held a typed code lights its arrows, keeps the player still and selects the stratagem`() {
        Minecraft.start()
        loadout("laser_sentry", "mortar_sentry")
        play("slot 4", "key alt down", "tick 5")
        assertEquals(0, server.player.inventory.selected)
        assertTrue("#FF82FFD0" in play("press s", "press w", "frame"))
        play("press d", "press d", "press s", "key w down", "tick 3", "key w up")
        assertEquals("mortar_sentry", selected())
        assertEquals(0.0, server.player.z)
        assertTrue("tooltip: Ready: Mortar Sentry" in play("tooltip"))
        assertTrue("text \"Ready to throw\"" in play("frame"))
    }

    @Test
    fun `a wrong key turns the arrows red for 12 ticks and both sides drop the prefix`() {
        Minecraft.start()
        loadout("laser_sentry")
        assertTrue("#FFF07668" in play("key alt down", "tick 5", "press s", "press s", "frame"))
        assertTrue(StratagemClient.prefix.isEmpty())
        assertFalse("#FFF07668" in play("tick 12", "frame"))
        play(*keys("laser_sentry"), "tick 1")
        assertEquals("laser_sentry", selected())
    }

    @Test
    fun `a prefix left for more than 100 ticks or across a release of Alt is dropped on both sides`() {
        Minecraft.start()
        loadout("laser_sentry")
        play("key alt down", "tick 5", "press s", "press w", "tick 102", *keys("laser_sentry").drop(2).toTypedArray(), "tick 1")
        assertNull(selected())
        play("press s", "press w", "key alt up", "tick 1", "key alt down", "tick 1", *keys("laser_sentry").drop(2).toTypedArray(), "tick 1")
        assertNull(selected())
    }

    @Test
    fun `the server takes keys only for the beacon of that identity in that hand and drops input on -1 and on a change of hands`() {
        Minecraft.start()
        loadout("mortar_sentry")
        val player = server.player
        val identity = BeaconData.identity(hand())!!
        fun type(vararg directions: Int, hand: net.minecraft.world.InteractionHand = MAIN_HAND, id: UUID = identity) =
            directions.forEach { BeaconInput.key(player, hand, id, it) }
        type(2, 0, 1, 1)
        type(2, id = UUID.randomUUID())
        type(2, hand = OFF_HAND)
        assertNull(selected())
        type(2)
        assertEquals("mortar_sentry", selected())
        type(-2)
        assertNull(selected())
        type(2, 0, 1, -1, 1, 2)
        assertNull(selected())
        type(2, 0, 1)
        player.inventory.selected = 1
        BeaconInput.observeHands(player)
        player.inventory.selected = 0
        type(1, 2)
        assertNull(selected())
    }

    @Test
    fun `attack throws a selected beacon once and never swings, and the server refuses each throw it must`() {
        Minecraft.start()
        loadout("laser_sentry")
        assertFalse("player swings" in play("attack", "tick 1"))
        assertTrue(all<StratagemBeacon>().isEmpty())
        select("laser_sentry")
        val player = server.player
        val item = ModItems.STRATAGEM_BEACON.get()
        val identity = BeaconData.identity(hand())!!
        assertFalse(item.throwActivated(player, MAIN_HAND, UUID.randomUUID()))
        assertFalse(item.throwActivated(player, OFF_HAND, identity))
        player.gameMode = GameType.SPECTATOR
        assertFalse(item.throwActivated(player, MAIN_HAND, identity))
        player.gameMode = GameType.SURVIVAL
        player.containerMenu = BeaconLoadoutMenu(7, player.inventory, MAIN_HAND)
        assertFalse(item.throwActivated(player, MAIN_HAND, identity))
        player.containerMenu = player.inventoryMenu
        assertTrue(all<StratagemBeacon>().isEmpty())
        play("attack", "tick 1")
        assertEquals(1, all<StratagemBeacon>().size)
        assertNull(selected())
        BeaconData.select(hand(), Stratagems.get("laser_sentry")!!)
        assertFalse(item.throwActivated(player, MAIN_HAND, identity))
        play("tick 4")
        assertTrue(item.throwActivated(player, MAIN_HAND, identity))
        assertFalse(item.throwActivated(player, MAIN_HAND, identity))
    }

    @Test
    fun `a beacon that leaves the hands loses its selection`() {
        Minecraft.start()
        loadout("laser_sentry")
        select("laser_sentry")
        play("slot 2", "tick 1")
        assertNull(BeaconData.selected(server.player.inventory.getItem(0)))
    }

    @Test
    fun `a beacon under open sky calls down its sentry, which the client sees land and reload keeps`() {
        Minecraft.start()
        loadout("tesla_tower")
        select("tesla_tower")
        assertTrue("Tesla Tower: inbound in 2.9 s" in play("attack", "tick 12", "frame"))
        play("tick 60")
        val falling = all<SentryHellpodEntity>().single()
        assertEquals(Phase.FALLING, falling.phase)
        play("reload", "tick 1")
        val pod = all<SentryHellpodEntity>().single()
        assertTrue(pod !== falling && pod.phase == Phase.FALLING && pod.y < falling.y)
        play("tick 40", "reload", "tick 1")
        val sentry = all<SentryHellpodEntity>().single()
        assertEquals(Phase.ACTIVE, sentry.phase)
        assertEquals(SentryHellpodEntity.Kind.TESLA, sentry.kind)
        val copy = Minecraft.getInstance().level!!.getEntity(sentry.id) as SentryHellpodEntity
        assertEquals(Phase.ACTIVE to SentryHellpodEntity.Kind.TESLA, copy.phase to copy.kind)
    }

    @Test
    fun `a beacon under a roof fails and the thrower's HUD shows it on that row, with no beacon in hand too`() {
        Minecraft.start()
        loadout("mortar_sentry", "laser_sentry")
        select("laser_sentry")
        play("setblock 0 6 15", "attack", "tick 20")
        assertTrue(all<StratagemBeacon>().isEmpty() && all<SentryHellpodEntity>().isEmpty())
        assertTrue("Deployment failed" in play("slot 2", "tick 1", "frame"))
        assertEquals(setOf(1), StratagemClient.lastFailureRows)
        play("tick 60")
        Thread.sleep(200)
        assertFalse("Deployment failed" in play("frame"))
    }
}
