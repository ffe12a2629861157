// Stand-in for Minecraft 1.20.1's integrated server, the host's part: its tick, and what it sends the client.
package net.minecraft.client.server

import net.minecraft.client.*
import net.minecraft.network.*
import net.minecraft.server.level.*
import net.minecraft.world.entity.*
import net.minecraft.world.entity.player.*
import net.minecraft.world.entity.projectile.*
import net.minecraft.world.phys.Vec3
import net.minecraftforge.common.*
import net.minecraftforge.entity.*
import net.minecraftforge.event.*

class IntegratedServer(private val client: Minecraft) {
    val level = ServerLevel()
    val player = ServerPlayer(level).also { level.addFreshEntity(it) }
    private val sentSlots = arrayOfNulls<String>(player.inventory.containerSize)

    fun tick() {
        level.gameTime++
        val local = client.player!!
        // The server player takes the client player's position and rotation directly each tick,
        // while Minecraft receives them in movement packets.
        player.setPos(local.position())
        player.yRot = local.yRot
        player.xRot = local.xRot
        MinecraftForge.EVENT_BUS.post(TickEvent.PlayerTickEvent(TickEvent.Phase.START, player))
        player.tick()
        MinecraftForge.EVENT_BUS.post(TickEvent.PlayerTickEvent(TickEvent.Phase.END, player))
        level.allEntities().forEach { if (it !is Player && !it.isRemoved) it.tick() }
        sendChanges()
    }

    /** Sends a copy of each new entity (its position, motion, owner and spawn data), then every copy follows. */
    fun sendChanges() {
        val clientLevel = client.level!!
        clientLevel.gameTime = level.gameTime
        for (entity in level.allEntities()) {
            if (entity is Player) continue
            val m = entity.deltaMovement.let { Vec3(it.x.coerceIn(-3.9, 3.9), it.y.coerceIn(-3.9, 3.9), it.z.coerceIn(-3.9, 3.9)) }
            // Client copies are made here in the same process, while Minecraft spawns them from an
            // add-entity packet.
            val copy = clientLevel.getEntity(entity.id) ?: entity.type.create(clientLevel).also {
                it.id = entity.id
                it.uuid = entity.uuid
                if (entity is Projectile && it is Projectile) it.owner = entity.owner?.let { o -> clientLevel.getEntity(o.id) }
                if (entity is IEntityAdditionalSpawnData && it is IEntityAdditionalSpawnData) it.readSpawnData(FriendlyByteBuf().also(entity::writeSpawnData))
                clientLevel.addFreshEntity(it)
            }
            copy.setPos(entity.position())
            copy.yRot = entity.yRot
            copy.xRot = entity.xRot
            copy.entityData.copyFrom(entity.entityData)
            copy.lerpMotion(m.x, m.y, m.z)
        }
        clientLevel.allEntities().forEach { if (it !is Player && level.getEntity(it.id) == null) it.discard() }
        for (slot in sentSlots.indices) {
            val stack = player.inventory.getItem(slot)
            if (stack.toString() != sentSlots[slot]) {
                sentSlots[slot] = stack.toString()
                client.player!!.inventory.setItem(slot, stack.copy())
            }
        }
    }
}
