// Stand-in for the Paper API's potion effects: a named type, a duration in ticks and a level.
package org.bukkit.potion

class PotionEffectType private constructor(val name: String) {
    override fun toString() = name

    companion object {
        private val names = listOf("SPEED", "SLOW", "WEAKNESS", "POISON", "BLINDNESS", "CONFUSION", "WITHER", "HUNGER")

        @JvmStatic
        fun getByName(name: String): PotionEffectType? = name.uppercase().takeIf { it in names }?.let(::PotionEffectType)
    }
}

data class PotionEffect(val type: PotionEffectType, val duration: Int, val amplifier: Int)
