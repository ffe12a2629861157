// Stand-in for Forge's physical side marker.
package net.minecraftforge.api.distmarker

enum class Dist { CLIENT, DEDICATED_SERVER }
