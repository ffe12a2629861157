// Stand-in for Minecraft 1.20.1's biome: only its base temperature.
package net.minecraft.world.level.biome

class Biome(val baseTemperature: Float)
