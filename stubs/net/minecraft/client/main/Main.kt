// The host's console, standing for the keyboard, the mouse, the screen and the game's commands: one command a line
// from standard input ('#' starts a comment); what happens in the game is printed.
package net.minecraft.client.main

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.core.BlockPos
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.chat.Component
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.*
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.*
import net.minecraft.world.level.GameType
import net.minecraftforge.client.event.InputEvent
import net.minecraftforge.common.MinecraftForge
import net.minecraftforge.registries.ForgeRegistries
import org.lwjgl.glfw.GLFW.*

object Main {
    private val KEYS = mapOf("alt" to GLFW_KEY_LEFT_ALT, "w" to GLFW_KEY_W, "a" to GLFW_KEY_A, "s" to GLFW_KEY_S, "d" to GLFW_KEY_D,
        "up" to GLFW_KEY_UP, "down" to GLFW_KEY_DOWN, "left" to GLFW_KEY_LEFT, "right" to GLFW_KEY_RIGHT)

    @JvmStatic
    fun main(args: Array<String>) {
        Minecraft.start()
        println("ready: type commands, one a line")
        // Minecraft's own Main parses launch options and opens the game window, while this one
        // reads console commands until standard input ends.
        generateSequence(::readLine).forEach(::execute)
    }

    fun execute(line: String) {
        val words = line.substringBefore('#').trim().split(Regex("\\s+")).filter(String::isNotEmpty)
        if (words.isNotEmpty() && !runCatching { run(words[0], words.drop(1)) }.getOrElse { it is RuntimeException && it !is IllegalStateException || throw it }) {
            println("unknown command or argument: ${line.trim()}")
        }
    }

    private fun run(command: String, args: List<String>): Boolean {
        val mc = Minecraft.getInstance()
        val server = mc.singleplayerServer
        val local = mc.player!!
        val players = listOf<Player>(local, server.player)
        fun num(i: Int) = args[i].toDouble()
        when (command) {
            "give" -> server.player.inventory.add(ItemStack(ForgeRegistries.ITEMS.getValue(ResourceLocation(args.single())) ?: return false))
            "summon" -> (ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation(args[0])) ?: return false).create(server.level)
                .also { it.setPos(num(1), num(2), num(3)); server.level.addFreshEntity(it) }
            "setblock" -> BlockPos(args[0].toInt(), args[1].toInt(), args[2].toInt()).let { server.level.blocks += it; mc.level!!.blocks += it }
            "tp" -> players.forEach {
                it.setPos(num(0), num(1), num(2))
                if (args.size == 5) { it.yRot = args[3].toFloat(); it.xRot = args[4].toFloat() }
            }
            "gamemode" -> GameType.valueOf(args.single().uppercase()).let { mode -> players.forEach { it.gameMode = mode } }
            "sneak" -> listOf("off", "on").indexOf(args.single()).let { if (it < 0) return false; players.forEach { p -> p.isShiftKeyDown = it == 1 } }
            "key" -> mc.key(KEYS[args[0]] ?: return false, listOf("up", "down").indexOf(args[1]).also { if (it < 0) return false } == 1)
            "press" -> (KEYS[args.single()] ?: return false).let { mc.key(it, true); mc.key(it, false) }
            "slot" -> (args.single().toInt() - 1).let {
                if (it !in 0..8) return false
                local.inventory.selected = it
                mc.connection!!.send(ServerboundSetCarriedItemPacket(it))
            }
            "use" -> if (mc.screen == null) for (hand in InteractionHand.values()) {
                if (local.getItemInHand(hand).isEmpty) continue
                server.player.getItemInHand(hand).item.use(server.level, server.player, hand)
                if (local.getItemInHand(hand).item.use(mc.level!!, local, hand).result != InteractionResult.PASS) break
            }
            "attack" -> if (mc.screen == null) {
                val event = InputEvent.InteractionKeyMappingTriggered(0, null, InteractionHand.MAIN_HAND)
                if (!MinecraftForge.EVENT_BUS.post(event) || event.shouldSwingHand()) println("player swings")
            }
            "click" -> mc.screen?.mouseClicked(num(0), num(1), 0) ?: println("no screen is open")
            "close" -> mc.screen?.onClose() ?: println("no screen is open")
            "tick" -> repeat(args.singleOrNull()?.toInt() ?: 1) { mc.tick() }
            "frame" -> println("frame:").also { mc.render(GuiGraphics(true), 0.5f) }
            "tooltip" -> ArrayList<Component>().also { local.mainHandItem.item.appendHoverText(local.mainHandItem, mc.level, it, TooltipFlag.NORMAL) }
                .forEach { println("tooltip: ${it.string}") }
            "status" -> {
                println("time ${server.level.gameTime}, screen ${mc.screen?.title?.string ?: "none"}")
                for (e in server.level.allEntities()) {
                    val state = if (e is LivingEntity) "health %.1f, effects %s".format(e.health, e.activeEffects.map { (k, v) -> "${ForgeRegistries.MOB_EFFECTS.getKey(k)} ${v.duration}" }) else "data ${e.additionalData()}"
                    println("$e at ${e.position()}, $state, fire ${e.remainingFireTicks}")
                }
                val inventory = server.player.inventory
                (0..8).forEach { println("slot ${it + 1}${if (it == inventory.selected) "*" else ""}: ${inventory.getItem(it)}") }
                println("off hand: ${inventory.getItem(36)}")
            }
            "reload" -> server.level.allEntities().filter { it !is Player }.forEach {
                val tag = it.save(CompoundTag())
                it.discard()
                server.level.addFreshEntity(it.type.create(server.level).also { copy -> copy.load(tag) })
            }
            else -> return false
        }
        return true
    }
}
