// Stand-in for Forge's event bus: listeners by event type, and @SubscribeEvent methods of a class or object.
package net.minecraftforge.eventbus.api

import java.lang.reflect.*
import java.util.function.*

open class Event {
    open var isCanceled = false
}

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class SubscribeEvent

class EventBus {
    private val listeners = ArrayList<Pair<Class<*>, Consumer<Any>>>()

    @Suppress("UNCHECKED_CAST")
    fun <T : Event> addListener(type: Class<T>, listener: Consumer<T>) { listeners += type to (listener as Consumer<Any>) }

    inline fun <reified T : Event> addListener(noinline listener: (T) -> Unit) = addListener(T::class.java, Consumer(listener))

    fun register(target: Any) {
        val type = target as? Class<*> ?: target.javaClass
        type.methods.filter { it.isAnnotationPresent(SubscribeEvent::class.java) && it.parameterCount == 1 && (target !is Class<*>) != Modifier.isStatic(it.modifiers) }
            .forEach { m -> listeners += m.parameterTypes[0] to Consumer { m.invoke(target.takeIf { it !is Class<*> }, it) } }
    }

    fun post(event: Event): Boolean {
        // Every matching listener runs here, even after the event is canceled. Forge orders
        // listeners by priority and skips those that don't receive canceled events.
        listeners.toList().forEach { (type, listener) -> if (type.isInstance(event)) listener.accept(event) }
        return event.isCanceled
    }
}
