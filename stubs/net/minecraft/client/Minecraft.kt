// Stand-in for Minecraft 1.20.1's client, and the host's part: one integrated game in one process. Each tick runs
// the client (tick events, movement input, client entities, a frame), then the integrated server.
package net.minecraft.client

import com.mojang.blaze3d.platform.*
import net.minecraft.client.gui.*
import net.minecraft.client.gui.screens.*
import net.minecraft.client.multiplayer.*
import net.minecraft.client.player.*
import net.minecraft.client.server.*
import net.minecraft.network.*
import net.minecraft.network.chat.*
import net.minecraft.resources.*
import net.minecraft.world.inventory.*
import net.minecraftforge.client.event.*
import net.minecraftforge.client.gui.overlay.*
import net.minecraftforge.common.*
import net.minecraftforge.event.*
import net.minecraftforge.event.entity.player.*
import net.minecraftforge.fml.*
import org.lwjgl.glfw.*

class Minecraft private constructor() {
    val window = Window()
    val font = Font()
    var level: ClientLevel? = null
    var player: LocalPlayer? = null
    // Never null in this stub, while the real client has no connection when it is outside a world.
    val connection: ClientPacketListener? = ClientPacketListener(this)
    val gameMode: MultiPlayerGameMode? = MultiPlayerGameMode(this)
    lateinit var singleplayerServer: IntegratedServer
    private var currentScreen: Screen? = null
    val screen get() = currentScreen
    val keyMappings = ArrayList<KeyMapping>()
    val overlays = LinkedHashMap<ResourceLocation, IGuiOverlay>()
    val heldKeys = HashSet<Int>()
    private val tickMillis = System.getProperty("sbw.tickMillis", "50").toLong()

    // Always false here, while the real client reports true when a pausing screen is open in
    // single player.
    val isPaused get() = false
    val f_91073_ get() = level
    fun m_91104_() = isPaused

    fun setScreen(screen: Screen?) {
        currentScreen?.let { if (it !== screen) println("screen closed: ${it.title.string}") }
        currentScreen = screen
        screen?.init(window.guiScaledWidth, window.guiScaledHeight)
        screen?.let { println("screen opened: ${it.title.string}") }
    }

    fun openMenu(type: MenuType<*>, id: Int, title: Component, data: FriendlyByteBuf) {
        val player = player ?: return
        val menu = type.create(id, player.inventory, data)
        player.containerMenu = menu
        setScreen(MenuScreens.create(type, menu, player.inventory, title))
    }

    private fun join() {
        player?.let { MinecraftForge.EVENT_BUS.post(PlayerEvent.PlayerLoggedOutEvent(singleplayerServer.player)) }
        currentScreen = null
        heldKeys.clear()
        keyMappings.forEach { it.setDown(false) }
        singleplayerServer = IntegratedServer(this)
        val client = ClientLevel()
        val local = LocalPlayer(client)
        local.id = singleplayerServer.player.id
        local.uuid = singleplayerServer.player.uuid
        client.addFreshEntity(local)
        level = client
        player = local
    }

    fun key(code: Int, down: Boolean) {
        if (down) heldKeys += code else heldKeys -= code
        keyMappings.filter { it.key == code }.forEach { it.setDown(down) }
        MinecraftForge.EVENT_BUS.post(net.minecraftforge.client.event.InputEvent.Key(code, 0, if (down) GLFW.GLFW_PRESS else GLFW.GLFW_RELEASE, 0))
    }

    fun render(graphics: GuiGraphics, partialTick: Float) {
        overlays.values.forEach { it.render(ForgeGui(), graphics, partialTick, window.guiScaledWidth, window.guiScaledHeight) }
        screen?.render(graphics, 0, 0, partialTick)
    }

    fun tick() {
        MinecraftForge.EVENT_BUS.post(TickEvent.ClientTickEvent(TickEvent.Phase.START))
        val local = player!!
        val input = local.input
        fun held(a: Int, b: Int) = screen == null && (a in heldKeys || b in heldKeys)
        input.up = held(GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_UP)
        input.down = held(GLFW.GLFW_KEY_S, GLFW.GLFW_KEY_DOWN)
        input.left = held(GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_LEFT)
        input.right = held(GLFW.GLFW_KEY_D, GLFW.GLFW_KEY_RIGHT)
        fun axis(plus: Boolean, minus: Boolean) = (if (plus) 1f else 0f) - (if (minus) 1f else 0f)
        input.forwardImpulse = axis(input.up, input.down)
        input.leftImpulse = axis(input.left, input.right)
        MinecraftForge.EVENT_BUS.post(MovementInputUpdateEvent(local, input))
        level!!.tickEntities()
        MinecraftForge.EVENT_BUS.post(TickEvent.ClientTickEvent(TickEvent.Phase.END))
        render(GuiGraphics(false), 0f)
        // Here the integrated server ticks on the client's thread, once after each client tick,
        // while the real one runs on its own thread.
        singleplayerServer.tick()
        if (tickMillis > 0) Thread.sleep(tickMillis)
    }

    companion object {
        private var instance: Minecraft? = null
        @JvmStatic fun getInstance() = instance ?: error("the game has not started")
        fun m_91087_() = getInstance()

        fun start(): Minecraft {
            val game = instance ?: Minecraft().also { instance = it; ModLoader.load(it) }
            game.join()
            return game
        }
    }
}
