// The host's console, standing for the keyboard, the mouse, the screen and the game's commands: one command a line
// from standard input ('#' starts a comment); what happens in the game is printed.
package net.minecraft.client.main

import net.minecraft.client.*
import net.minecraft.core.*
import net.minecraft.nbt.*
import net.minecraft.network.chat.*
import net.minecraft.resources.*
import net.minecraft.world.*
import net.minecraft.world.entity.*
import net.minecraft.world.entity.player.*
import net.minecraft.world.item.*
import net.minecraft.world.level.*
import net.minecraftforge.client.event.*
import net.minecraftforge.common.*
import net.minecraftforge.registries.*
import org.lwjgl.glfw.*

object Main {
    private val KEYS = mapOf(
        "alt" to GLFW.GLFW_KEY_LEFT_ALT, "w" to GLFW.GLFW_KEY_W, "a" to GLFW.GLFW_KEY_A, "s" to GLFW.GLFW_KEY_S, "d" to GLFW.GLFW_KEY_D,
        "up" to GLFW.GLFW_KEY_UP, "down" to GLFW.GLFW_KEY_DOWN, "left" to GLFW.GLFW_KEY_LEFT, "right" to GLFW.GLFW_KEY_RIGHT,
    )

    @JvmStatic
    fun main(args: Array<String>) {
        Minecraft.start()
        println("ready: type commands, one a line")
        generateSequence(::readLine).forEach(::execute)
    }

    fun execute(line: String) {
        val words = line.substringBefore('#').trim().split(Regex("\\s+")).filter(String::isNotEmpty)
        if (words.isEmpty()) return
        if (!run(words)) println("unknown command or argument: ${line.trim()}")
    }

    private fun run(words: List<String>): Boolean {
        val mc = Minecraft.getInstance()
        val server = mc.singleplayerServer
        val local = mc.player!!
        val args = words.drop(1)
        fun num(i: Int) = args[i].toDouble()
        return runCatching {
            when (words[0]) {
                "give" -> {
                    val item = ForgeRegistries.ITEMS.getValue(ResourceLocation(args.single())) ?: return false
                    server.player.inventory.add(ItemStack(item))
                }
                "summon" -> {
                    val type = ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation(args[0])) ?: return false
                    server.level.addFreshEntity(type.create(server.level).also { it.setPos(num(1), num(2), num(3)) })
                }
                "setblock" -> BlockPos(args[0].toInt(), args[1].toInt(), args[2].toInt()).let { server.level.blocks += it; mc.level!!.blocks += it }
                "tp" -> {
                    listOf(local, server.player).forEach {
                        it.setPos(num(0), num(1), num(2))
                        if (args.size == 5) { it.yRot = args[3].toFloat(); it.xRot = args[4].toFloat() }
                    }
                }
                "gamemode" -> GameType.valueOf(args.single().uppercase()).let { mode -> listOf<Player>(local, server.player).forEach { it.gameMode = mode } }
                "sneak" -> (args.single() == "on").let { on -> if (args[0] != "on" && args[0] != "off") return false; local.isShiftKeyDown = on; server.player.isShiftKeyDown = on }
                "key" -> mc.key(KEYS[args[0]] ?: return false, when (args[1]) { "down" -> true; "up" -> false; else -> return false })
                "press" -> (KEYS[args.single()] ?: return false).let { mc.key(it, true); mc.key(it, false) }
                "slot" -> {
                    val slot = args.single().toInt() - 1
                    if (slot !in 0..8) return false
                    local.inventory.selected = slot
                    mc.connection!!.send(net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket(slot))
                }
                "use" -> if (mc.screen == null) for (hand in InteractionHand.values()) {
                    if (local.getItemInHand(hand).isEmpty) continue
                    server.player.getItemInHand(hand).item.use(server.level, server.player, hand)
                    val result = local.getItemInHand(hand).item.use(mc.level!!, local, hand).result
                    if (result == InteractionResult.SUCCESS || result == InteractionResult.CONSUME) break
                }
                "attack" -> if (mc.screen == null) {
                    val event = InputEvent.InteractionKeyMappingTriggered(0, null, InteractionHand.MAIN_HAND)
                    if (!MinecraftForge.EVENT_BUS.post(event) || event.shouldSwingHand()) println("player swings")
                }
                "click" -> mc.screen?.mouseClicked(num(0), num(1), 0) ?: println("no screen is open")
                "close" -> mc.screen?.onClose() ?: println("no screen is open")
                "tick" -> repeat(args.singleOrNull()?.toInt() ?: 1) { mc.tick() }
                "frame" -> { println("frame:"); mc.render(net.minecraft.client.gui.GuiGraphics(true), 0.5f) }
                "tooltip" -> {
                    val lines = ArrayList<Component>()
                    local.mainHandItem.item.appendHoverText(local.mainHandItem, mc.level, lines, TooltipFlag.NORMAL)
                    lines.forEach { println("tooltip: ${it.string}") }
                }
                "status" -> status()
                "reload" -> server.level.allEntities().filter { it !is Player }.forEach {
                    val tag = it.save(CompoundTag())
                    it.discard()
                    server.level.addFreshEntity(it.type.create(server.level).also { copy -> copy.load(tag) })
                }
                else -> return false
            }
            true
        }.getOrElse { it is IndexOutOfBoundsException || it is IllegalArgumentException || it is NoSuchElementException || throw it }
    }

    private fun status() {
        val mc = Minecraft.getInstance()
        val server = mc.singleplayerServer
        println("time ${server.level.gameTime}, screen ${mc.screen?.title?.string ?: "none"}")
        for (entity in server.level.allEntities()) {
            val living = (entity as? LivingEntity)?.let { e -> ", health %.1f, effects %s".format(e.health, e.activeEffects.values.map { "${ForgeRegistries.MOB_EFFECTS.getKey(it.effect)} ${it.duration}" }) } ?: ", data ${entity.additionalData()}"
            println("$entity at ${entity.position()}$living, fire ${entity.remainingFireTicks}")
        }
        val inventory = server.player.inventory
        for (slot in 0..8) println("slot ${slot + 1}${if (slot == inventory.selected) "*" else ""}: ${inventory.getItem(slot)}")
        println("off hand: ${inventory.getItem(36)}")
    }
}
