// Stand-in for Minecraft 1.20.1's CompoundTag: a map of named values, copied deeply.
package net.minecraft.nbt

import java.util.*

class CompoundTag {
    private val values = sortedMapOf<String, Any>()
    fun putInt(key: String, v: Int) { values[key] = v }
    fun putLong(key: String, v: Long) { values[key] = v }
    fun putFloat(key: String, v: Float) { values[key] = v }
    fun putDouble(key: String, v: Double) { values[key] = v }
    fun putString(key: String, v: String) { values[key] = v }
    fun putUUID(key: String, v: UUID) { values[key] = v }
    fun put(key: String, v: CompoundTag) { values[key] = v }
    fun contains(key: String) = key in values
    fun hasUUID(key: String) = values[key] is UUID
    fun remove(key: String) { values.remove(key) }
    fun getInt(key: String) = (values[key] as? Number)?.toInt() ?: 0
    fun getLong(key: String) = (values[key] as? Number)?.toLong() ?: 0L
    fun getFloat(key: String) = (values[key] as? Number)?.toFloat() ?: 0f
    fun getDouble(key: String) = (values[key] as? Number)?.toDouble() ?: 0.0
    fun getString(key: String) = values[key] as? String ?: ""
    fun getUUID(key: String) = values[key] as UUID
    fun getCompound(key: String) = values[key] as? CompoundTag ?: CompoundTag()
    fun copy(): CompoundTag = CompoundTag().also { c -> values.forEach { (k, v) -> c.values[k] = if (v is CompoundTag) v.copy() else v } }
    fun m_128347_(key: String, v: Double) = putDouble(key, v)
    fun m_128405_(key: String, v: Int) = putInt(key, v)
    fun m_128441_(key: String) = contains(key)
    fun m_128451_(key: String) = getInt(key)
    fun m_128459_(key: String) = getDouble(key)
    override fun equals(other: Any?) = other is CompoundTag && other.values == values
    override fun hashCode() = values.hashCode()
    // Writes numbers without the type suffixes, such as 1.5d or 3f, that Minecraft's tag text
    // adds.
    override fun toString() = values.entries.joinToString(",", "{", "}") { (k, v) -> "$k:" + if (v is String) "\"$v\"" else "$v" }
}
