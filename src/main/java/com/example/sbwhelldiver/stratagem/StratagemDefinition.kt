package com.example.sbwhelldiver.stratagem

import com.example.sbwhelldiver.entity.SentryHellpodEntity
import net.minecraft.resources.ResourceLocation

/** A code is a list of directions: 0 up, 1 right, 2 down, 3 left. */
data class StratagemDefinition(val id: String, val code: List<Int>, val sentry: SentryHellpodEntity.Kind) {
    val translation get() = "stratagem.sbw_helldiver.$id"
    val icon get() = ResourceLocation("sbw_helldiver", "textures/stratagem/$id.png")
}
