/*
 * Helpers that drive the stub game: play runs each command line through Main.execute and returns
 * everything printed while they ran. The other helpers chain commands to give a beacon, fill its
 * loadout, type a code and call a sentry down. server, hand and all read live state from the
 * single game instance.
 */
package com.example.sbwhelldiver

import com.example.sbwhelldiver.client.StratagemClient
import com.example.sbwhelldiver.entity.SentryHellpodEntity
import com.example.sbwhelldiver.network.BeaconNetwork
import com.example.sbwhelldiver.stratagem.Stratagems
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import net.minecraft.client.Minecraft
import net.minecraft.client.main.Main
import net.minecraft.resources.ResourceLocation
import net.minecraftforge.registries.ForgeRegistries
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

fun play(vararg lines: String): String {
    val printed = ByteArrayOutputStream()
    val console = System.out
    System.setOut(PrintStream(printed))
    // The console is restored even when a command throws, so a failing test does not swallow the
    // output of later ones.
    try { lines.forEach(Main::execute) } finally { System.setOut(console) }
    return printed.toString()
}

val server get() = Minecraft.getInstance().singleplayerServer
fun hand() = server.player.mainHandItem
inline fun <reified T> all() = server.level.allEntities().filterIsInstance<T>()

/**
 * Sneaking while using the beacon opens its loadout screen; each stratagem is clicked at y = 75 +
 * 22 × its index in the list, so mortar_sentry, at index 3, is clicked at 230, 141.
 */
fun loadout(vararg ids: String) = play("give sbw_helldiver:stratagem_beacon", "tick 2", "sneak on", "use",
    *ids.map { id -> "click 230 ${75 + 22 * Stratagems.ALL.indexOfFirst { it.id == id }}" }.toTypedArray(), "tick 1", "close", "sneak off")

/**
 * Maps directions 0 to 3 onto w, d, s, a, so laser_sentry's 2, 0, 1, 2, 0, 3 becomes s w d s w a.
 */
fun keys(id: String) = Stratagems.get(id)!!.code.map { "press " + "wdsa"[it] }.toTypedArray()

fun select(id: String) = play("key alt down", "tick 5", *keys(id), "tick 2", "key alt up", "tick 1")

/**
 * Starts a new world, fills the loadout with one stratagem, selects and throws it, waits 110
 * ticks, switches to creative and returns the one pod.
 */
fun callDown(id: String): SentryHellpodEntity {
    Minecraft.start()
    loadout(id)
    select(id)
    play("attack", "tick 110", "gamemode creative")
    return all<SentryHellpodEntity>().single()
}

class StartTest {
    @Test
    fun `the mod registers its item, entities, effect, menu, key, overlays and messages`() {
        val mc = Minecraft.start()
        fun id(path: String) = ResourceLocation("sbw_helldiver", path)
        assertNotNull(ForgeRegistries.ITEMS.getValue(id("stratagem_beacon")))
        val entities = listOf("stratagem_beacon", "sentry_hellpod", "anti_personnel_mine", "ground_fire", "mortar_field", "mortar_shell", "ems_mortar_shell")
        assertTrue(ForgeRegistries.ENTITY_TYPES.keys.containsAll(entities.map(::id)))
        assertNotNull(ForgeRegistries.MOB_EFFECTS.getValue(id("stun")))
        assertNotNull(ForgeRegistries.MENU_TYPES.getValue(id("beacon_loadout")))
        assertTrue(StratagemClient.ALT in mc.keyMappings)
        assertEquals(listOf(id("stratagems"), id("beacon_call")), mc.overlays.keys.toList())
        assertEquals(12, BeaconNetwork.CHANNEL.messageTypes.size)
    }
}
