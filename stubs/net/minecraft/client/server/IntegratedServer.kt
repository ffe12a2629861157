// Stand-in for Minecraft 1.20.1's integrated server, the host's part: its tick, and what it sends the client.
package net.minecraft.client.server

import net.minecraft.client.*
import net.minecraft.network.*
import net.minecraft.server.level.*
import net.minecraft.world.entity.*
import net.minecraft.world.entity.player.*
import net.minecraft.world.entity.projectile.*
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
        player.setPos(local.position())
        player.yRot = local.yRot
        player.xRot = local.xRot
        MinecraftForge.EVENT_BUS.post(TickEvent.PlayerTickEvent(TickEvent.Phase.START, player))
        player.tick()
        MinecraftForge.EVENT_BUS.post(TickEvent.PlayerTickEvent(TickEvent.Phase.END, player))
        level.allEntities().forEach { if (it !is Player && !it.isRemoved) it.tick() }
        sendChanges()
    }

    private fun clamp(v: Double) = v.coerceIn(-3.9, 3.9)

    /** New entities appear on the client through their type, then every copy follows its server entity. */
    fun sendChanges() {
        val clientLevel = client.level!!
        clientLevel.gameTime = level.gameTime
        for (entity in level.allEntities()) {
            if (entity is Player) continue
            val copy = clientLevel.getEntity(entity.id) ?: spawn(entity)
            copy.setPos(entity.position())
            copy.yRot = entity.yRot
            copy.xRot = entity.xRot
            copy.entityData.copyFrom(entity.entityData)
            val m = entity.deltaMovement
            copy.lerpMotion(clamp(m.x), clamp(m.y), clamp(m.z))
        }
        clientLevel.allEntities().forEach { if (it !is Player && level.getEntity(it.id) == null) it.discard() }
        val local = client.player!!
        for (slot in sentSlots.indices) {
            val stack = player.inventory.getItem(slot)
            if (stack.toString() != sentSlots[slot]) {
                sentSlots[slot] = stack.toString()
                local.inventory.setItem(slot, stack.copy())
            }
        }
    }

    private fun spawn(entity: Entity): Entity {
        val clientLevel = client.level!!
        val copy = entity.type.create(clientLevel)
        copy.id = entity.id
        copy.uuid = entity.uuid
        copy.setPos(entity.position())
        copy.yRot = entity.yRot
        copy.xRot = entity.xRot
        val m = entity.deltaMovement
        copy.deltaMovement = net.minecraft.world.phys.Vec3(clamp(m.x), clamp(m.y), clamp(m.z))
        if (entity is Projectile && copy is Projectile) copy.owner = entity.owner?.let { clientLevel.getEntity(it.id) }
        if (entity is IEntityAdditionalSpawnData && copy is IEntityAdditionalSpawnData) copy.readSpawnData(FriendlyByteBuf().also(entity::writeSpawnData))
        copy.entityData.copyFrom(entity.entityData)
        clientLevel.addFreshEntity(copy)
        return copy
    }
}
