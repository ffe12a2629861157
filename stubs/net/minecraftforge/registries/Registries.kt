// Stand-in for Forge's registries and deferred registers.
package net.minecraftforge.registries

import java.util.function.*
import net.minecraft.resources.*
import net.minecraft.world.effect.*
import net.minecraft.world.entity.*
import net.minecraft.world.inventory.*
import net.minecraft.world.item.*
import net.minecraftforge.eventbus.api.*

class IForgeRegistry<T : Any> {
    private val byId = LinkedHashMap<ResourceLocation, T>()
    fun register(id: ResourceLocation, value: T) { check(byId.putIfAbsent(id, value) == null) { "$id is registered already" } }
    fun getValue(id: ResourceLocation) = byId[id]
    fun getKey(value: T) = byId.entries.firstOrNull { it.value === value }?.key
    val keys: Set<ResourceLocation> get() = byId.keys
}

object ForgeRegistries {
    @JvmField val ITEMS = IForgeRegistry<Item>()
    /**
     * Only two entity types are preset and other registries start empty; Forge's hold all vanilla
     * entries.
     */
    @JvmField val ENTITY_TYPES = IForgeRegistry<EntityType<*>>().apply {
        register(ResourceLocation("player"), EntityType.PLAYER)
        register(ResourceLocation("zombie"), EntityType.ZOMBIE)
    }
    @JvmField val MOB_EFFECTS = IForgeRegistry<MobEffect>()
    @JvmField val MENU_TYPES = IForgeRegistry<MenuType<*>>()
}

class RegisterEvent : Event()

class RegistryObject<T : Any>(val id: ResourceLocation, private val supplier: Supplier<out T>) : Supplier<T> {
    private var value: T? = null
    override fun get() = value ?: error("$id is not registered yet")
    internal fun <R : Any> fill(registry: IForgeRegistry<R>) {
        val made = supplier.get()
        @Suppress("UNCHECKED_CAST")
        registry.register(id, made as R)
        value = made
    }
}

class DeferredRegister<T : Any>(private val registry: IForgeRegistry<T>, private val modId: String) {
    private val entries = ArrayList<RegistryObject<out T>>()

    fun <I : T> register(name: String, supplier: Supplier<out I>) = RegistryObject<I>(ResourceLocation(modId, name), supplier).also { entries += it }

    /**
     * Any RegisterEvent fills all entries; Forge fills them only on the event for this registry.
     */
    fun register(bus: EventBus) = bus.addListener { _: RegisterEvent -> entries.forEach { it.fill(registry) } }

    companion object {
        fun <T : Any> create(registry: IForgeRegistry<T>, modId: String) = DeferredRegister(registry, modId)
    }
}
