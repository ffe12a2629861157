/*
 * Fires one flamethrower jet on the server. A block raycast up to FlameClock.RANGE sets where the
 * stream ends. Living entities and anti-personnel mines whose boxes, widened by the cone radius at
 * their distance along the axis, meet the stream and have a clear line from the nozzle are burned
 * or detonated. Ground fires are placed where the stream stops on an upward face and wherever a
 * short downward probe under the stream finds a floor.
 */
package com.example.sbwhelldiver.entity

import com.example.sbwhelldiver.effect.FlameDamage
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.level.ClipContext
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.HitResult
import net.minecraft.world.phys.Vec3
import kotlin.math.abs

/** Cone-like flame raycast that burns living targets, detonates mines and leaves burning patches on the floor. */
object FlameJet {
    fun spray(level: ServerLevel, sentry: SentryHellpodEntity, start: Vec3, direction: Vec3) {
        val dir = direction.normalize()
        val end = start.add(dir.scale(FlameClock.RANGE))
        val block = level.clip(ClipContext(
            start,
            end,
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE,
            sentry
        ))
        val streamEnd = block.location
        val streamLength = start.distanceTo(streamEnd)

        // Inflating by the widest cone radius makes this coarse query cover the whole cone before
        // the exact per-entity filter.
        val scanBox = AABB(start, streamEnd).inflate(radiusAt(FlameClock.RANGE))
        val victims = level.getEntitiesOfClass(LivingEntity::class.java, scanBox) {
            val box = it.boundingBox
            // Distance of the box centre along the stream axis; a negative value means behind the
            // nozzle.
            val along = box.center.subtract(start).dot(dir)
            // Half of the box's extent projected onto the stream axis
            val halfExtent = (abs(dir.x) * box.xsize + abs(dir.y) * box.ysize + abs(dir.z) * box.zsize) * 0.5
            // A victim must overlap the segment from nozzle to stream end, its cone-widened box
            // must meet the axis, and no collider block may sit between the nozzle and its centre.
            it.isAlive && !it.isSpectator &&
                along - halfExtent <= streamLength &&
                along + halfExtent >= 0.0 &&
                box.inflate(radiusAt(along)).clip(start, streamEnd).isPresent &&
                level.clip(ClipContext(
                    start,
                    box.center,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    sentry
                )).type == HitResult.Type.MISS
        }
        victims.forEach { FlameDamage.hit(it, sentry) }

        val mineBox = AABB(start, streamEnd).inflate(radiusAt(FlameClock.RANGE))
        val mines = level.getEntitiesOfClass(AntiPersonnelMineEntity::class.java, mineBox) {
            val box = it.boundingBox
            val along = box.center.subtract(start).dot(dir)
            // Mines use the fixed HALF_WIDTH margin along the axis instead of their projected box
            // extent.
            !it.isRemoved &&
                along >= -HALF_WIDTH &&
                along <= streamLength + HALF_WIDTH &&
                box.inflate(radiusAt(along)).clip(start, streamEnd).isPresent &&
                level.clip(ClipContext(
                    start,
                    box.center,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    sentry
                )).type == HitResult.Type.MISS
        }
        mines.forEach(AntiPersonnelMineEntity::detonate)

        // A stream stopped by a floor face leaves a fire where it ends.
        if (block.type == HitResult.Type.BLOCK && block.direction == Direction.UP) {
            GroundFireEntity.create(level, streamEnd, sentry)
        }

        var distance = 0.0
        // Probes 0.45 blocks down at each whole metre along the stream; a 10.5-block stream gives
        // 11 probes, at 0 through 10.
        while (distance <= streamLength) {
            val point = start.add(dir.scale(distance))
            val ground = level.clip(ClipContext(
                point,
                point.add(0.0, -0.45, 0.0),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                sentry
            ))
            if (ground.type == HitResult.Type.BLOCK && ground.direction == Direction.UP) {
                GroundFireEntity.create(level, ground.location, sentry)
            }
            distance += 1.0
        }
    }

    /** Stream radius widens with distance along the jet, capped at the flame range. */
    fun radiusAt(distance: Double): Double =
        HALF_WIDTH + distance.coerceIn(0.0, FlameClock.RANGE) * 0.045

    /**
     * Cone radius at the nozzle; radiusAt adds 0.045 per block, giving 1.2 at 20 blocks and 1.875
     * at the 35-block range.
     */
    const val HALF_WIDTH = 0.30
}
