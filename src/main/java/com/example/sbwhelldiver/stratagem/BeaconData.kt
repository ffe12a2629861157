/*
 * Keeps a beacon's state in its item stack's tag: an identity made once, four loadout entries
 * keyed "0" to "3", and the selected stratagem's id. Ids are read back through Stratagems.get, so
 * an id not in its list reads as an empty entry or as no selection.
 */
package com.example.sbwhelldiver.stratagem

import java.util.UUID
import net.minecraft.nbt.CompoundTag
import net.minecraft.world.item.ItemStack

object BeaconData {
    private const val IDENTITY = "BeaconId"
    private const val LOADOUT = "Loadout"
    private const val SELECTED = "ActivatedStratagem"

    fun ensureIdentity(stack: ItemStack) {
        val tag = stack.getOrCreateTag()
        if (!tag.hasUUID(IDENTITY)) tag.putUUID(IDENTITY, UUID.randomUUID())
    }

    fun identity(stack: ItemStack): UUID? = stack.tag?.takeIf { it.hasUUID(IDENTITY) }?.getUUID(IDENTITY)

    fun loadoutIds(stack: ItemStack) = List(4) { stack.tag?.getCompound(LOADOUT)?.getString("$it").orEmpty() }

    fun loadout(stack: ItemStack) = loadoutIds(stack).map(Stratagems::get)

    /** Takes the stratagem out when it is in, else puts it into the first empty entry; false when nothing changed. */
    fun toggle(stack: ItemStack, definition: StratagemDefinition): Boolean {
        val loadout = loadout(stack)
        // With loadout [laser_sentry, null, null, null], toggling mortar_sentry writes index 1 and
        // toggling laser_sentry blanks index 0; with all four entries filled, a stratagem not
        // among them returns false.
        val index = loadout.indexOf(definition).takeIf { it >= 0 } ?: loadout.indexOf(null).takeIf { it >= 0 } ?: return false
        val tag = stack.getOrCreateTag()
        val entries = tag.getCompound(LOADOUT)
        entries.putString("$index", if (loadout[index] == definition) "" else definition.id)
        tag.put(LOADOUT, entries)
        // Taking the selected stratagem out of the loadout also drops the selection.
        if (selected(stack) == definition) clear(stack)
        return true
    }

    fun selected(stack: ItemStack) = stack.tag?.getString(SELECTED)?.let(Stratagems::get)

    fun select(stack: ItemStack, definition: StratagemDefinition) = stack.getOrCreateTag().putString(SELECTED, definition.id)

    fun clear(stack: ItemStack) { stack.tag?.remove(SELECTED) }
}
