// Stand-in for Minecraft 1.20.1's monsters: a zombie that stands where it is summoned.
package net.minecraft.world.entity.monster

import net.minecraft.world.entity.*
import net.minecraft.world.level.*

open class Monster(type: EntityType<*>, level: Level) : LivingEntity(type, level)

class Zombie(type: EntityType<*>, level: Level) : Monster(type, level)
