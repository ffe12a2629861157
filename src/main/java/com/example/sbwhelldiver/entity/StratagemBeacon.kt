/*
 * Landing is stored as a game time in synched data, which both the countdown here and
 * BeaconCallHud on the client read. The stratagem is read from the thrown item stack through
 * BeaconData each time it is needed, and its sentry kind is copied onto the pod. A failed call
 * reaches the thrower as a BeaconFailurePacket carrying the stratagem id and the item's loadout
 * ids.
 */
package com.example.sbwhelldiver.entity

import com.example.sbwhelldiver.init.ModEntities
import com.example.sbwhelldiver.init.ModItems
import com.example.sbwhelldiver.network.BeaconFailurePacket
import com.example.sbwhelldiver.network.BeaconNetwork
import com.example.sbwhelldiver.stratagem.BeaconData
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.syncher.EntityDataAccessor
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.projectile.ThrowableItemProjectile
import net.minecraft.world.level.Level
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.Vec3
import net.minecraftforge.network.PacketDistributor

/**
 * The thrown beacon. It lands where it hits a block; under open sky it counts down, then calls down a pod of its
 * stratagem's sentry from high above; under a roof it tells the thrower the call failed and goes.
 */
class StratagemBeacon : ThrowableItemProjectile {
    constructor(type: EntityType<out StratagemBeacon>, level: Level) : super(type, level)
    constructor(type: EntityType<out StratagemBeacon>, owner: LivingEntity, level: Level) : super(type, owner, level)

    /** The game time it landed at, synched for the HUD; -1 while it flies. */
    val landedAt: Long get() = entityData.get(LANDED_AT)

    val stratagem get() = BeaconData.selected(getItem())

    /**
     * A beacon that landed at 1000, checked at 1045, gives 1000 + 60 - 1045 = 15 ticks. The value
     * reaches zero or below once the call is due.
     */
    fun ticksUntilCall(now: Long) = landedAt + CALL_DELAY - now

    override fun defineSynchedData() {
        super.defineSynchedData()
        entityData.define(LANDED_AT, -1L)
    }

    override fun getDefaultItem() = ModItems.STRATAGEM_BEACON.get()

    /**
     * The beacon flies through entities; only blocks end its flight.
     */
    override fun canHitEntity(target: Entity) = false

    override fun onHitBlock(result: BlockHitResult) {
        deltaMovement = Vec3.ZERO
        entityData.set(LANDED_AT, level().gameTime)
        // Sky is tested for the space on the hit face, where the beacon rests, not for the block
        // it struck.
        if (level().canSeeSky(result.blockPos.relative(result.direction))) return
        val definition = stratagem
        val thrower = owner as? ServerPlayer
        // Only a known stratagem with a player thrower produces the message; the beacon is removed
        // either way.
        if (definition != null && thrower != null) {
            BeaconNetwork.CHANNEL.send(PacketDistributor.PLAYER.with { thrower }, BeaconFailurePacket(definition.id, BeaconData.loadoutIds(getItem())))
        }
        discard()
    }

    override fun tick() {
        // After landing, super.tick is no longer called, so the beacon stays where it landed.
        if (landedAt < 0) return super.tick()
        // Clients, and beacons still counting down, stop here. The spawn runs on the server once
        // the count reaches zero.
        if (level().isClientSide || ticksUntilCall(level().gameTime) > 0) return
        val definition = stratagem
        if (definition != null) {
            val pod = SentryHellpodEntity(ModEntities.SENTRY_HELLPOD.get(), level())
            pod.kind = definition.sentry
            // The pod appears DROP_HEIGHT (80) blocks above the beacon and falls from there.
            pod.setPos(x, y + DROP_HEIGHT, z)
            level().addFreshEntity(pod)
        }
        discard()
    }

    override fun addAdditionalSaveData(tag: CompoundTag) {
        super.addAdditionalSaveData(tag)
        tag.putLong("LandedAt", landedAt)
    }

    override fun readAdditionalSaveData(tag: CompoundTag) {
        super.readAdditionalSaveData(tag)
        // A beacon saved in flight restores -1 and keeps flying.
        entityData.set(LANDED_AT, tag.getLong("LandedAt"))
    }

    companion object {
        private val LANDED_AT: EntityDataAccessor<Long> = SynchedEntityData.defineId(StratagemBeacon::class.java, EntityDataSerializers.LONG)
        const val CALL_DELAY = 60
        const val DROP_HEIGHT = 80.0
    }
}
