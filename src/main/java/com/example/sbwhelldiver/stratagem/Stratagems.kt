/*
 * Holds the fixed list of stratagems and looks them up by id or by a typed prefix of directions.
 */
package com.example.sbwhelldiver.stratagem

import com.example.sbwhelldiver.entity.SentryHellpodEntity.Kind

/** No code begins another, so a whole code typed always names exactly one stratagem. */
object Stratagems {
    val ALL = listOf(
        StratagemDefinition("flame_sentry", listOf(2, 0, 1, 2, 0, 0), Kind.FLAME),
        StratagemDefinition("laser_sentry", listOf(2, 0, 1, 2, 0, 3), Kind.LASER),
        StratagemDefinition("tesla_tower", listOf(2, 0, 1, 0, 3, 1), Kind.TESLA),
        StratagemDefinition("mortar_sentry", listOf(2, 0, 1, 1, 2), Kind.MORTAR),
        StratagemDefinition("ems_mortar_sentry", listOf(2, 0, 1, 2, 1), Kind.EMS_MORTAR),
    )

    fun get(id: String) = ALL.firstOrNull { it.id == id }

    /**
     * With a loadout of flame, laser and mortar sentries, prefix [2, 0, 1, 2] keeps flame and
     * laser, and an empty prefix keeps every filled entry.
     */
    fun matching(loadout: List<StratagemDefinition?>, prefix: List<Int>) =
        loadout.filterNotNull().filter { it.code.size >= prefix.size && it.code.subList(0, prefix.size) == prefix }
}
