// Stand-in for Minecraft 1.20.1's chat components; translations come from each loaded mod's en_us.json.
package net.minecraft.network.chat

import com.google.gson.*

class Component private constructor(private val key: String?, private val literal: String?, private val args: Array<out Any>) {
    // String.format here takes any conversion and throws on a bad pattern, while Minecraft only
    // parses %s forms.
    val string: String get() = literal ?: Language.get(key!!).format(*args.map { if (it is Component) it.string else it }.toTypedArray())
    override fun toString() = string

    companion object {
        fun translatable(key: String, vararg args: Any) = Component(key, null, args)
        fun literal(text: String) = Component(null, text, emptyArray())
        fun m_237115_(key: String) = translatable(key)
        fun m_237110_(key: String, vararg args: Any) = translatable(key, *args)
    }
}

object Language {
    private val entries = HashMap<String, String>()
    fun load(namespace: String) {
        val stream = javaClass.classLoader.getResourceAsStream("assets/$namespace/lang/en_us.json") ?: return
        @Suppress("UNCHECKED_CAST")
        entries.putAll(Gson().fromJson(stream.reader(), Map::class.java) as Map<String, String>)
    }
    fun get(key: String) = entries[key] ?: key
}
