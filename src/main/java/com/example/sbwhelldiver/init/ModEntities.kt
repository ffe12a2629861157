/*
 * Deferred registration of every entity type under sbw_helldiver. Each is built as a MISC-category
 * type with a fixed hitbox size and a factory the game calls to create instances. The entity
 * classes fetch these types with get() when they spawn one, so registration has to complete before
 * any spawn.
 */
package com.example.sbwhelldiver.init

import com.example.sbwhelldiver.entity.AntiPersonnelMineEntity
import com.example.sbwhelldiver.entity.EmsMortarShellEntity
import com.example.sbwhelldiver.entity.GroundFireEntity
import com.example.sbwhelldiver.entity.MortarFieldEntity
import com.example.sbwhelldiver.entity.MortarShellEntity
import com.example.sbwhelldiver.entity.SentryHellpodEntity
import com.example.sbwhelldiver.entity.StratagemBeacon
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.MobCategory
import net.minecraftforge.registries.DeferredRegister
import net.minecraftforge.registries.ForgeRegistries
import net.minecraftforge.registries.RegistryObject

object ModEntities {
    val ENTITIES: DeferredRegister<EntityType<*>> = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "sbw_helldiver")

    /**
     * Width and height, in blocks, set the hitbox. build receives the same name as the registry
     * entry.
     */
    private fun <T : Entity> register(name: String, width: Float, height: Float, factory: EntityType.EntityFactory<T>): RegistryObject<EntityType<T>> =
        ENTITIES.register(name) { EntityType.Builder.of(factory, MobCategory.MISC).sized(width, height).build(name) }

    /**
     * The beacon and both shell types share a 0.25 block cube.
     */
    val STRATAGEM_BEACON = register<StratagemBeacon>("stratagem_beacon", 0.25f, 0.25f) { type, level -> StratagemBeacon(type, level) }
    val SENTRY_HELLPOD = register<SentryHellpodEntity>("sentry_hellpod", 1.2f, 2.0f) { type, level -> SentryHellpodEntity(type, level) }
    val ANTI_PERSONNEL_MINE = register<AntiPersonnelMineEntity>("anti_personnel_mine", 0.5f, 0.2f) { type, level -> AntiPersonnelMineEntity(type, level) }
    /**
     * This 1 by 0.3 box is the exact area GroundFireEntity sets on fire.
     */
    val GROUND_FIRE = register<GroundFireEntity>("ground_fire", 1.0f, 0.3f) { type, level -> GroundFireEntity(type, level) }
    /**
     * 8 wide, twice the field's RADIUS of 4. The stun itself uses a sphere test, not this box.
     */
    val MORTAR_FIELD = register<MortarFieldEntity>("mortar_field", 8.0f, 2.0f) { type, level -> MortarFieldEntity(type, level) }
    val MORTAR_SHELL = register<MortarShellEntity>("mortar_shell", 0.25f, 0.25f) { type, level -> MortarShellEntity(type, level) }
    val EMS_MORTAR_SHELL = register<EmsMortarShellEntity>("ems_mortar_shell", 0.25f, 0.25f) { type, level -> EmsMortarShellEntity(type, level) }
}
