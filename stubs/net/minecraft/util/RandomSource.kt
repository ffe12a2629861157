// Stand-in for Minecraft 1.20.1's RandomSource.
package net.minecraft.util

/**
 * A class here, where Minecraft's RandomSource is an interface.
 */
class RandomSource(seed: Long) {
    private val random = java.util.Random(seed)
    fun nextDouble() = random.nextDouble()
    fun nextGaussian() = random.nextGaussian()
    fun m_188500_() = nextDouble()
    companion object {
        fun create(seed: Long) = RandomSource(seed)
    }
}
