/*
 * Calls each sentry down and checks its effect on summoned zombies, mines and blocks, on both
 * server and client entities. The clock classes are tested on their own with fixed inputs, and
 * FlameJet.spray is tested without a call-down.
 */
package com.example.sbwhelldiver

import com.example.sbwhelldiver.client.FlameJetVisual
import com.example.sbwhelldiver.entity.*
import com.example.sbwhelldiver.init.ModEffects
import com.example.sbwhelldiver.init.ModEntities
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.culling.Frustum
import net.minecraft.nbt.CompoundTag
import net.minecraft.world.entity.monster.Zombie
import net.minecraft.world.phys.Vec3
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class SentryTest {
    /**
     * Takes the last zombie in the server's entity list as the one just summoned and sets its
     * health.
     */
    private fun zombie(x: Int, z: Int, health: Float = 20f) = play("summon minecraft:zombie $x 0 $z").let { all<Zombie>().last().also { it.health = health } }
    private val stun get() = ModEffects.STUN.get()

    @Test
    fun `flame burns, sets off a mine, lays fire and is drawn`() {
        callDown("flame_sentry")
        val zombie = zombie(0, 20)
        play("summon sbw_helldiver:anti_personnel_mine 0 0 26", "tick 27")
        // Reads the pod from the client level, so the flame state must have reached the client.
        assertEquals(FlameClock.State.SPRAYING, (Minecraft.getInstance().level!!.allEntities().single { it is SentryHellpodEntity } as SentryHellpodEntity).flameState)
        assertTrue(FlameJetVisual.volumeInstances(0f, Vec3(0.0, 1.6, 0.0), Frustum()).isNotEmpty())
        assertTrue(zombie.health < 20f && zombie.remainingFireTicks > 0)
        // The mine must be gone and ground fire must be present after 27 ticks.
        assertTrue(all<AntiPersonnelMineEntity>().isEmpty() && all<GroundFireEntity>().isNotEmpty())
    }

    @Test
    fun `laser hurts and ignites, keeps its heat through reload and blows up at overload`() {
        callDown("laser_sentry")
        val zombie = zombie(0, 20, 10000f)
        assertTrue("zombie#${zombie.id} takes 7.5 damage (sbw_helldiver:laser_beam)" in play("tick 30") && zombie.remainingFireTicks > 0)
        // Reload must give the pod the same additional data as before, so the laser's heat is
        // kept.
        val before = all<SentryHellpodEntity>().single().additionalData()
        play("reload")
        assertEquals(before, all<SentryHellpodEntity>().single().additionalData())
        // Another 700 ticks of firing must end in an explosion that removes the sentry.
        assertTrue("explosion at" in play("tick 700") && all<SentryHellpodEntity>().isEmpty())
    }

    @Test
    fun `tesla arcs to three targets at most and stuns them`() {
        callDown("tesla_tower")
        // Three zombies stand close together and the fourth, at 30, 30, is much farther away; only
        // the first three must drop from 200 to 120 health, and exactly three stun effects must be
        // printed.
        val zombies = listOf(zombie(0, 20, 200f), zombie(2, 22, 200f), zombie(4, 24, 200f), zombie(30, 30, 200f))
        val shown = play("tick 25")
        assertEquals(listOf(120f, 120f, 120f, 200f), zombies.map { it.health })
        assertEquals(3, Regex("gains effect sbw_helldiver:stun").findAll(shown).count())
    }

    @Test
    fun `a mortar shell reaches its client copy whole and blows up on the target`() {
        callDown("mortar_sentry")
        val zombie = zombie(0, 30)
        play("tick 6")
        val shell = all<MortarShellEntity>().single()
        val copy = Minecraft.getInstance().level!!.getEntity(shell.id) as MortarShellEntity
        // The client copy must carry the same launch position and an initial motion.
        assertEquals(shell.launchPosition, copy.launchPosition)
        assertNotNull(copy.initialSpawnMotion)
        val motion = copy.deltaMovement
        // A motion update of 3.9 must leave the client's motion unchanged, while 1.0 must replace
        // it; the original motion is then put back.
        copy.lerpMotion(3.9, 0.0, 0.0)
        assertEquals(motion, copy.deltaMovement)
        copy.lerpMotion(1.0, 0.0, 0.0)
        assertEquals(Vec3(1.0, 0.0, 0.0), copy.deltaMovement)
        copy.lerpMotion(motion.x, motion.y, motion.z)
        assertTrue("explosion at" in play("tick 60") && !zombie.isAlive)
    }

    @Test
    fun `an EMS shell leaves a field that stuns`() {
        callDown("ems_mortar_sentry")
        val zombie = zombie(0, 30)
        play("tick 60")
        // The field must stun the zombie while leaving it above 15 health.
        assertTrue(all<MortarFieldEntity>().isNotEmpty() && zombie.hasEffect(stun) && zombie.health > 15f)
    }

    @Test
    fun `the clocks keep their timings`() {
        val flame = FlameClock()
        // With both flags true and 10, the flame clock fires at ticks 120, 125 and 130 between 100
        // and 131.
        assertEquals(listOf(120, 125, 130), (100..131).filter { flame.advance(it.toLong(), true, true, 10) })
        // Both flags false at tick 371 gives false and turns the clock OFF.
        assertFalse(flame.advance(371, false, false, 10))
        assertEquals(FlameClock.State.OFF, flame.state)
        val laser = LaserClock()
        // The laser's first damage pulse comes on the 11th call.
        assertEquals(11, (1..11).first { laser.advance(true, true, 5.0) })
        assertTrue(laser.damagePulse)
        // 700 more calls overload it and ask for its destruction; a save and restore must keep
        // OVERLOADED.
        repeat(700) { laser.advance(true, true, 5.0) }
        assertEquals(LaserClock.State.OVERLOADED to true, laser.state to laser.destroyNow)
        val restored = LaserClock().also { it.restore(CompoundTag().also(laser::save)) }
        assertEquals(LaserClock.State.OVERLOADED, restored.state)
        val tesla = TeslaClock()
        // The tesla fires first on its 21st call.
        assertEquals(21, (1..40).first { tesla.advance(true) })
        // The expected cooling rates for the three argument pairs are 3.5, 7.5 and 5.0.
        assertEquals(listOf(3.5, 7.5, 5.0), listOf(LaserClock.coolingRate(true, 0f), LaserClock.coolingRate(false, 0.1f), LaserClock.coolingRate(false, 0.8f)))
    }

    @Test
    fun `the flame stream hits what it crosses, not what is beside or behind a wall`() {
        Minecraft.start()
        // Builds a bare pod directly, so the spray can be tested without a call-down.
        val sentry = SentryHellpodEntity(ModEntities.SENTRY_HELLPOD.get(), server.level).also { server.level.addFreshEntity(it) }
        val inStream = zombie(0, 10)
        val beside = zombie(5, 10)
        val behind = zombie(0, 20)
        // A three-block wall at z 15 stands between the stream and the zombie at z 20.
        play("setblock 0 0 15", "setblock 0 1 15", "setblock 0 2 15")
        FlameJet.spray(server.level, sentry, Vec3(0.0, 1.0, 0.0), Vec3(0.0, 0.0, 1.0))
        // A spray from 0, 1, 0 along +z must cost only the zombie at 0, 10 its 2.5 health.
        assertEquals(listOf(17.5f, 20f, 20f), listOf(inStream, beside, behind).map { it.health })
    }
}
