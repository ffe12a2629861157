// Stand-in for Forge's mod loader, the host's part: finds the @Mod class in each class folder on the class path, constructs it,
// registers the @Mod.EventBusSubscriber classes of that folder, then posts the registration and setup events.
package net.minecraftforge.fml

import java.io.*
import net.minecraft.client.*
import net.minecraft.network.chat.*
import net.minecraftforge.api.distmarker.*
import net.minecraftforge.client.event.*
import net.minecraftforge.common.*
import net.minecraftforge.eventbus.api.*
import net.minecraftforge.fml.common.*
import net.minecraftforge.fml.event.lifecycle.*
import net.minecraftforge.fml.javafmlmod.*
import net.minecraftforge.registries.*

object ModLoader {
    val mods = LinkedHashMap<String, EventBus>()

    fun load(minecraft: Minecraft) {
        for (root in javaClass.classLoader.getResources("").toList().filter { it.protocol == "file" }.map { File(it.toURI()) }) {
            val classes = root.walk().filter { it.extension == "class" && it.readBytes().toString(Charsets.ISO_8859_1).contains("Lnet/minecraftforge/fml/common/Mod") }
                .map { Class.forName(it.relativeTo(root).path.removeSuffix(".class").replace(File.separatorChar, '.'), false, javaClass.classLoader) }.toList()
            for (mod in classes.filter { it.isAnnotationPresent(Mod::class.java) }) {
                val id = mod.getAnnotation(Mod::class.java).value
                val bus = EventBus()
                FMLJavaModLoadingContext.current = FMLJavaModLoadingContext(bus)
                mod.getDeclaredConstructor().newInstance()
                FMLJavaModLoadingContext.current = null
                for (type in classes) {
                    val subscriber = type.getAnnotation(Mod.EventBusSubscriber::class.java) ?: continue
                    // A subscriber that leaves modid empty is skipped here, while Forge counts it
                    // for the mod in its own file.
                    if (subscriber.modid != id || Dist.CLIENT !in subscriber.value) continue
                    // An object's INSTANCE is registered here, so its member methods subscribe.
                    // Forge registers the class, which subscribes only static methods.
                    val target = runCatching { type.getField("INSTANCE").get(null) }.getOrNull() ?: type
                    (if (subscriber.bus == Mod.EventBusSubscriber.Bus.MOD) bus else MinecraftForge.EVENT_BUS).register(target)
                }
                Language.load(id)
                mods[id] = bus
                println("loaded mod $id")
            }
        }
        mods.forEach { (id, bus) ->
            bus.post(RegisterEvent())
            bus.post(RegisterKeyMappingsEvent(minecraft.keyMappings))
            bus.post(RegisterGuiOverlaysEvent(id, minecraft.overlays))
            bus.post(FMLCommonSetupEvent())
            bus.post(FMLClientSetupEvent())
        }
    }
}
