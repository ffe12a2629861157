// Stand-in for Minecraft 1.20.1's resource locations and keys.
package net.minecraft.resources

data class ResourceLocation(val namespace: String, val path: String) {
    /**
     * Accepts any characters, while Minecraft rejects invalid ones.
     */
    constructor(id: String) : this(id.substringBefore(':', "minecraft"), id.substringAfter(':'))
    override fun toString() = "$namespace:$path"
}

data class ResourceKey<T>(val registry: ResourceLocation, val location: ResourceLocation) {
    fun location() = location
    companion object {
        fun <T> create(registry: ResourceKey<out Any>, location: ResourceLocation) = ResourceKey<T>(registry.location, location)
    }
}
