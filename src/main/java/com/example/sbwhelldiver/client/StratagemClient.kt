/*
 * Runs the client side of stratagem beacons: holding Alt while a beacon is in hand enters input
 * mode, direction keys build a code prefix, and an attack with a selection sends a throw. State
 * shared across the Forge handlers (prefix, identity, previousHand, altWasDown) is kept in step by
 * updateAlt, which key, input and tick all call first. Each direction and each sequence start (-2)
 * or abandonment (-1) goes to the server as a BeaconKeyPacket. The tick handler expires failures,
 * abandons sequences idle for over 100 ticks and resets everything on a level change. hud draws a
 * panel that slides in and out with eased visibility, showing the live beacon loadout or the
 * loadout of a recent failed deployment.
 */
package com.example.sbwhelldiver.client

import com.example.sbwhelldiver.item.BeaconItem
import com.example.sbwhelldiver.network.BeaconKeyPacket
import com.example.sbwhelldiver.network.BeaconNetwork
import com.example.sbwhelldiver.network.BeaconThrowPacket
import com.example.sbwhelldiver.stratagem.BeaconData
import com.example.sbwhelldiver.stratagem.StratagemDefinition
import com.example.sbwhelldiver.stratagem.Stratagems
import com.mojang.blaze3d.platform.InputConstants
import java.util.UUID
import net.minecraft.client.KeyMapping
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.network.chat.Component
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket
import net.minecraft.world.InteractionHand
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.client.event.InputEvent
import net.minecraftforge.client.event.MovementInputUpdateEvent
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent
import net.minecraftforge.client.event.RegisterKeyMappingsEvent
import net.minecraftforge.client.settings.IKeyConflictContext
import net.minecraftforge.client.settings.KeyConflictContext
import net.minecraftforge.event.TickEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import org.lwjgl.glfw.GLFW

@Mod.EventBusSubscriber(value = [Dist.CLIENT], modid = "sbw_helldiver")
object StratagemClient {
    /**
     * Active only in game and while the player is not riding; a null player counts as on foot. It
     * conflicts with itself and with the plain in-game context.
     */
    private val onFootContext = object : IKeyConflictContext {
        override fun isActive() = KeyConflictContext.IN_GAME.isActive &&
            Minecraft.getInstance().player?.isPassenger != true
        override fun conflicts(other: IKeyConflictContext) =
            other === this || other == KeyConflictContext.IN_GAME
    }

    /**
     * Defaults to left Alt; right Alt is polled directly in rawAltDown.
     */
    val ALT = KeyMapping(
        "key.sbw_helldiver.stratagem",
        onFootContext,
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_LEFT_ALT,
        "key.categories.sbw_helldiver",
    )

    /**
     * Directions entered so far, 0 up, 1 right, 2 down, 3 left, for the beacon in identity and
     * previousHand.
     */
    val prefix = mutableListOf<Int>()
    private var identity: UUID? = null
    private var previousHand: InteractionHand? = null
    /**
     * Game time of the last direction; tick abandons the sequence once more than 100 ticks pass.
     */
    private var lastInput = 0L
    /**
     * Game time until which the HUD tints arrows red after a mismatched direction.
     */
    private var errorUntil = 0L
    private var altWasDown = false
    /**
     * Set while riding, so beacon input stays blocked after dismounting until Alt is let go.
     */
    private var waitForAltRelease = false
    /**
     * -1 means no slot recorded yet, so the first tick does not clear selections.
     */
    private var previousSlot = -1
    /**
     * Four stratagem ids, unknown ones blanked, drawn when a failure shows without a beacon in
     * input mode.
     */
    private var failureLoadout: List<String> = MutableList(4) { "" }
    /**
     * Stratagem id to the game time its failure message stops showing.
     */
    private val failures = mutableMapOf<String, Long>()
    private var hudContents: HudContents? = null
    private var hudTransitionAt = 0L
    /**
     * Visibility at hudTransitionAt, so a reversed transition continues from where the panel was.
     */
    private var hudTransitionFrom = 0.0

    private var hudTargetVisible = false
    private var previousLevel: ClientLevel? = null

    /**
     * GUI-scaled bounds of the panel drawn this frame, null when nothing was drawn.
     */
    internal var lastHudLayout: HudLayout? = null
        private set
    internal var lastFailureRows = emptySet<Int>()
        private set

    /**
     * Eases over 180 ms with 1-(1-t)^3 from hudTransitionFrom towards 1 or 0. Example: from 0
     * towards shown at 90 ms, t=0.5, smooth=0.875.
     */
    private fun hudVisibility(now: Long): Double {
        val t = ((now - hudTransitionAt) / 180_000_000.0).coerceIn(0.0, 1.0)
        val smooth = 1.0 - (1.0 - t) * (1.0 - t) * (1.0 - t)
        return hudTransitionFrom + ((if (hudTargetVisible) 1.0 else 0.0) - hudTransitionFrom) * smooth
    }

    /**
     * Hides the panel at once with no slide-out.
     */
    private fun clearHud() {
        hudContents = null
        hudTransitionFrom = 0.0
        hudTransitionAt = 0L
        hudTargetVisible = false
    }
    /**
     * Counts as Alt only when the sbw_helldiver.beaconSmokeTest system property is true.
     */
    var testHold = false

    /**
     * Ignores unknown stratagems and ones not in the loadout. Example: failing at game time 1000
     * shows the message while time is below 1060.
     */
    fun deploymentFailed(stratagemId: String, loadoutIds: List<String>) {
        val level = Minecraft.getInstance().level ?: return
        val now = level.gameTime
        if (Stratagems.get(stratagemId) == null || loadoutIds.none { it == stratagemId }) return
        // Keeps the first four loadout ids, padding short lists and blanking ids Stratagems does
        // not know.
        failureLoadout = List(4) { index ->
            loadoutIds.getOrNull(index)?.takeIf { Stratagems.get(it) != null }.orEmpty()
        }
        failures[stratagemId] = now + 60
    }

    private fun rawAltDown(): Boolean {
        val mc = Minecraft.getInstance()
        val rawAlt = ALT.isDown || GLFW.glfwGetKey(mc.window.window, GLFW.GLFW_KEY_RIGHT_ALT) == GLFW.GLFW_PRESS
        // && binds tighter, so testHold only adds to rawAlt when the property is set.
        return rawAlt || java.lang.Boolean.getBoolean("sbw_helldiver.beaconSmokeTest") && testHold
    }

    /**
     * Has side effects: riding arms waitForAltRelease, and the block lifts only on a call made
     * after Alt is released.
     */
    private fun beaconBlocked(): Boolean {
        val player = Minecraft.getInstance().player
        if (player?.isPassenger == true) {
            waitForAltRelease = true
            return true
        }
        if (waitForAltRelease) {
            if (rawAltDown()) return true
            waitForAltRelease = false
        }
        return false
    }

    fun held(): InteractionHand? {
        if (beaconBlocked()) return null
        val player = Minecraft.getInstance().player ?: return null
        // Main hand is checked before the off hand.
        return InteractionHand.values().firstOrNull { player.getItemInHand(it).item is BeaconItem }
    }

    fun holdingAlt(): Boolean = !beaconBlocked() && rawAltDown()

    /**
     * With a beacon out and no screen open, the vanilla attack and swing are cancelled; the throw
     * happens only when Alt is up, so attacking in input mode does nothing.
     */
    @SubscribeEvent
    fun attack(event: InputEvent.InteractionKeyMappingTriggered) {
        val mc = Minecraft.getInstance()
        if (!event.isAttack || mc.screen != null || held() == null) return
        event.isCanceled = true
        event.setSwingHand(false)
        if (!holdingAlt()) throwSelected()
    }

    /**
     * Returns true only when a throw packet was sent, which needs an identity, a selection, a
     * non-spectator and Alt released. The stack's local data and prefix are cleared at once.
     */
    fun throwSelected(): Boolean {
        val mc = Minecraft.getInstance()
        val player = mc.player ?: return false
        val hand = held() ?: return false
        val stack = player.getItemInHand(hand)
        val id = BeaconData.identity(stack) ?: return false
        if (BeaconData.selected(stack) == null || player.isSpectator || holdingAlt()) return false
        BeaconNetwork.CHANNEL.sendToServer(BeaconThrowPacket(hand, id))
        BeaconData.clear(stack)
        prefix.clear()
        return true
    }

    /**
     * Runs on every key event, direction input and tick. While blocked it drops the sequence and
     * HUD; otherwise only the Alt press edge starts a new sequence.
     */
    private fun updateAlt() {
        val mc = Minecraft.getInstance()
        val player = mc.player
        if (beaconBlocked()) {
            prefix.clear(); identity = null; previousHand = null; errorUntil = 0L; altWasDown = false
            clearHud()
            return
        }
        val down = holdingAlt()

        if (
            down &&
            !altWasDown &&
            mc.screen == null &&
            player != null &&
            !player.isSpectator
        ) {
            // A main hand without a beacon moves the selection to the first hotbar beacon, even
            // when the off hand holds one.
            if (player.mainHandItem.item !is BeaconItem) {
                val slot = (0..8).firstOrNull { player.inventory.getItem(it).item is BeaconItem }
                if (slot != null) {
                    player.inventory.selected = slot
                    mc.connection?.send(ServerboundSetCarriedItemPacket(slot))
                    // previousSlot is set so the next tick does not see a slot change and clear
                    // again.
                    clearInventorySelections()
                    previousSlot = slot
                }
            }

            val hand = held()
            if (hand != null) {
                val stack = player.getItemInHand(hand)
                val id = BeaconData.identity(stack)
                if (id != null) {
                    // -2 marks the start of a fresh input sequence
                    BeaconNetwork.CHANNEL.sendToServer(BeaconKeyPacket(hand, id, -2))
                    BeaconData.clear(stack)
                    prefix.clear()
                    identity = id
                    previousHand = hand
                }
            }
        }

        // Stored every call, so holding Alt starts only one sequence.
        altWasDown = down
    }

    /**
     * Clears the stored selection on every beacon in the whole inventory, not just the hotbar.
     */
    private fun clearInventorySelections() {
        val player = Minecraft.getInstance().player
        if (player != null) {
            for (slot in 0 until player.inventory.containerSize) {
                val stack = player.inventory.getItem(slot)
                if (stack.item is BeaconItem) {
                    BeaconData.clear(stack)
                }
            }
        }
        prefix.clear()
    }

    @SubscribeEvent
    fun key(event: InputEvent.Key) {
        // Refreshes Alt state before holdingAlt is read for this key.
        updateAlt()
        // Only presses count; repeats and releases are ignored.
        if (event.action != GLFW.GLFW_PRESS || Minecraft.getInstance().screen != null || !holdingAlt()) return
        @Suppress("MagicNumber")
        val direction = when (event.key) {
            GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_UP -> 0
            GLFW.GLFW_KEY_D, GLFW.GLFW_KEY_RIGHT -> 1
            GLFW.GLFW_KEY_S, GLFW.GLFW_KEY_DOWN -> 2
            GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_LEFT -> 3
            else -> return
        }
        input(direction)
    }

    /**
     * Skips beacons that already hold a selection, and restarts the prefix when the beacon or hand
     * changed since the last input.
     */
    fun input(direction: Int) {
        updateAlt()
        val mc = Minecraft.getInstance()
        val player = mc.player ?: return
        val hand = held() ?: return
        val stack = player.getItemInHand(hand)
        val id = BeaconData.identity(stack) ?: return
        if (BeaconData.selected(stack) != null) return
        if (identity != id || previousHand != hand) {
            prefix.clear()
            identity = id
            previousHand = hand
        }
        prefix.add(direction)
        lastInput = mc.level?.gameTime ?: 0L
        val loadout = BeaconData.loadout(stack)
        // When no loadout stratagem matches the prefix, it restarts and errors show for 12 ticks;
        // the direction is still sent.
        if (Stratagems.matching(loadout, prefix).isEmpty()) {
            prefix.clear()
            errorUntil = lastInput + 12
        }
        BeaconNetwork.CHANNEL.sendToServer(BeaconKeyPacket(hand, id, direction))
    }

    /**
     * Zeroes horizontal movement while entering codes, so WASD does not walk the player.
     */
    @SubscribeEvent
    fun movement(event: MovementInputUpdateEvent) {
        if (holdingAlt() && held() != null && Minecraft.getInstance().screen == null) {
            event.input.leftImpulse = 0.0f
            event.input.forwardImpulse = 0.0f
            event.input.up = false
            event.input.down = false
            event.input.left = false
            event.input.right = false
        }
    }

    @SubscribeEvent
    fun tick(event: TickEvent.ClientTickEvent) {
        // Runs once per tick, at the end phase.
        if (event.phase != TickEvent.Phase.END) return
        val mc = Minecraft.getInstance()
        // Also fires on leaving a world, when the level becomes null, wiping all sequence, failure
        // and HUD state.
        if (mc.level !== previousLevel) {
            failures.clear(); failureLoadout = List(4) { "" }
            prefix.clear(); previousSlot = -1; identity = null; previousHand = null; errorUntil = 0L
            altWasDown = false; waitForAltRelease = false; clearHud()
            previousLevel = mc.level
        }
        // With no level every failure is removed.
        failures.entries.removeIf { it.value <= (mc.level?.gameTime ?: Long.MAX_VALUE) }
        updateAlt()
        val hand = held()
        val slot = mc.player?.inventory?.selected ?: -1
        // Changing hotbar slot drops selections on all beacons.
        if (previousSlot >= 0 && slot != previousSlot) clearInventorySelections()
        previousSlot = slot
        val focused = hand?.let { mc.player?.getItemInHand(it) }?.let { BeaconData.identity(it) }
        // The sequence survives only while Alt is held on the same beacon and hand. Example: last
        // input at 500 keeps it through tick 600; at 601 it is abandoned.
        if (holdingAlt() && mc.screen == null && focused == identity && hand == previousHand) {
            if ((mc.level?.gameTime ?: 0L) - lastInput <= 100L) return
        }
        if (prefix.isNotEmpty()) {
            val oldId = identity
            val oldHand = previousHand
            if (oldId != null && oldHand != null && mc.connection != null) {
                // -1 tells the server the pending input was abandoned
                BeaconNetwork.CHANNEL.sendToServer(BeaconKeyPacket(oldHand, oldId, -1))
            }
            prefix.clear()
        }
        // Reached only when the sequence was not kept alive, recording the beacon now in hand.
        identity = focused
        previousHand = hand
    }

    /**
     * Resets lastHudLayout and lastFailureRows first so they describe only this frame.
     */
    fun hud(gui: GuiGraphics) {
        lastHudLayout = null
        lastFailureRows = emptySet()
        val mc = Minecraft.getInstance()
        val hand = held()
        val inputMode = holdingAlt() && hand != null && mc.player?.isSpectator == false
        val now = mc.level?.gameTime ?: Long.MAX_VALUE
        val activeFailures = failures.filterValues { it > now }.keys
        if (mc.screen != null || mc.player == null || beaconBlocked()) {
            clearHud()
            return
        }
        val targetVisible = inputMode || activeFailures.isNotEmpty()
        val nanoTime = System.nanoTime()
        // On a change of target, the transition restarts from the current eased value, so
        // reversing mid-slide does not jump.
        if (targetVisible != hudTargetVisible) {
            hudTransitionFrom = hudVisibility(nanoTime)
            hudTransitionAt = nanoTime
            hudTargetVisible = targetVisible
        }
        // Contents refresh only while shown; when hiding, the last snapshot stays so the panel can
        // slide out.
        if (targetVisible) {
            val stack = if (inputMode) mc.player!!.getItemInHand(hand!!) else null
            hudContents = HudContents(
                loadout = stack?.let(BeaconData::loadout)
                    ?: failureLoadout.map(Stratagems::get),
                selected = stack?.let(BeaconData::selected),
                prefix = if (inputMode) prefix.toList() else emptyList(),
                failureRows = buildSet {
                    for ((index, definition) in (stack?.let(BeaconData::loadout) ?: failureLoadout.map(Stratagems::get)).withIndex()) {
                        if (definition != null && definition.id in activeFailures) add(index)
                    }
                },
                inputError = now < errorUntil,
            )
        }
        val visibility = hudVisibility(nanoTime)
        // Once fully faded out the snapshot is dropped.
        if (!targetVisible && visibility <= 0.0) {
            hudContents = null
            return
        }
        val shown = hudContents ?: return
        val loadout = shown.loadout
        val selected = shown.selected
        val currentPrefix = shown.prefix
        val matches = Stratagems.matching(loadout, currentPrefix)
        lastFailureRows = shown.failureRows
        // The panel is laid out for a 480-unit-high GUI. Example: width 640, height 480 gives
        // resting 14.72 and fullWidth 158; visibility 0 puts x at -158, fully off the left edge,
        // and 0.5 at -71.64.
        val scale = mc.window.guiScaledHeight / 480f
        val resting = mc.window.guiScaledWidth * 0.023f
        val fullWidth = 158 * scale
        val panelXFloat = (resting - (fullWidth + resting) * (1 - visibility)).toFloat()
        val panelYFloat = mc.window.guiScaledHeight * 0.028f
        val panelX = 0
        val panelY = 0
        val panelWidth = 158
        val rowHeight = 32
        val selectedHeight = if (selected != null) 20 else 0
        // 25 header, four 32-high rows and 6 padding give 159, or 179 with the ready line.
        val panelHeight = 25 + rowHeight * 4 + 6 + selectedHeight
        lastHudLayout = HudLayout(panelXFloat, panelYFloat, fullWidth, panelHeight * scale)
        gui.pose().pushPose()
        gui.pose().translate(panelXFloat.toDouble(), panelYFloat.toDouble(), 0.0)
        gui.pose().scale(scale, scale, 1f)
        // From here drawing uses unscaled panel units.
        gui.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0x70101C18)
        drawHudText(gui, Component.translatable("hud.sbw_helldiver.stratagems"), panelX + 8, panelY + 6, 0xEAF0EB)
        for (i in 0 until 4) {
            // Expects at least four loadout entries.
            val definition = loadout[i]
            val rowY = panelY + 25 + i * rowHeight
            if (definition == null) {
                drawHudText(gui, Component.translatable("hud.sbw_helldiver.empty_slot", i + 1), panelX + 32, rowY + 6, 0x9DAFA3)
                continue
            }
            gui.blit(definition.icon, panelX + 3, rowY + 2, 26, 26, 0f, 0f, 64, 64, 64, 64)
            // Rows stay bright with no prefix, when they match it, or when selected.
            val active = currentPrefix.isEmpty() || definition in matches || selected == definition
            val rawName = Component.translatable(definition.translation).string
            // Width counted in 1.5x text units: (158-40)/1.5 rounds down to 78.
            val nameWidth = ((panelWidth - 40) / 1.5f).toInt()
            val name = if (mc.font.width(rawName) <= nameWidth) {
                rawName
            } else {
                mc.font.plainSubstrByWidth(rawName, nameWidth - mc.font.width("…")) + "…"
            }
            drawHudText(gui, Component.literal(name), panelX + 32, rowY, if (active) 0xF4F4EF else 0x95A79B)
            // A failure message replaces the arrow code for that row.
            if (i in lastFailureRows) {
                drawHudText(
                    gui,
                    Component.translatable("message.sbw_helldiver.deployment_failed"),
                    panelX + 32,
                    rowY + 17,
                    0xF07668,
                )
                continue
            }

            gui.pose().pushPose()
            // Arrows are 12 apart at 1.5 scale, so 18 panel units.
            gui.pose().translate(32.0, rowY + 17.0, 0.0)
            gui.pose().scale(1.5f, 1.5f, 1f)
            definition.code.forEachIndexed { index, direction ->
                val tint = when {
                    shown.inputError -> 0xFFF07668.toInt()
                    selected == definition || (definition in matches && index < currentPrefix.size) -> 0xFF82FFD0.toInt()
                    active -> 0xFFE6ECE6.toInt()
                    else -> 0xFF56675F.toInt()
                }
                ArrowGlyph.draw(gui, index * 12, 0, direction, tint, 1)
            }
            gui.pose().popPose()
        }
        // Placed just below the four rows at y 153.
        if (selected != null) {
            val ready = Component.translatable("hud.sbw_helldiver.ready").string
            drawHudText(
                gui,
                Component.literal(mc.font.plainSubstrByWidth(ready, ((panelWidth - 16) / 1.5f).toInt())),
                panelX + 8,
                panelY + 25 + rowHeight * 4,
                0x83E4FF,
            )
        }
        gui.pose().popPose()
    }
    /**
     * Draws shadowed text at 1.5 scale, positioned in the current pose's units.
     */
    private fun drawHudText(gui: GuiGraphics, text: Component, x: Int, y: Int, color: Int) {
        gui.pose().pushPose()
        gui.pose().translate(x.toDouble(), y.toDouble(), 0.0)
        gui.pose().scale(1.5f, 1.5f, 1f)
        gui.drawString(Minecraft.getInstance().font, text, 0, 0, color, true)
        gui.pose().popPose()
    }

    /**
     * Panel bounds in GUI-scaled screen coordinates.
     */
    data class HudLayout(
        val x: Float,
        val y: Float,
        val width: Float,
        val height: Float,
    )

    /**
     * Snapshot of what the panel shows, kept for drawing while it slides out.
     */
    private data class HudContents(
        val loadout: List<StratagemDefinition?>,
        val selected: StratagemDefinition?,
        val prefix: List<Int>,
        val failureRows: Set<Int>,
        val inputError: Boolean,
    )

    @Mod.EventBusSubscriber(
        value = [Dist.CLIENT],
        modid = "sbw_helldiver",
        bus = Mod.EventBusSubscriber.Bus.MOD,
    )
    /**
     * Registers on the mod bus: the Alt mapping and two overlays drawn above all others, calling
     * hud and BeaconCallHud.draw each frame.
     */
    object Registration {
        @SubscribeEvent
        fun keys(event: RegisterKeyMappingsEvent) = event.register(ALT)

        @SubscribeEvent
        fun overlay(event: RegisterGuiOverlaysEvent) {
            event.registerAboveAll("stratagems") { _, graphics, _, _, _ ->
                hud(graphics)
            }
            event.registerAboveAll("beacon_call") { _, graphics, partialTick, _, _ ->
                BeaconCallHud.draw(graphics, partialTick)
            }
        }
    }
}
