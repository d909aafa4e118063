// Stand-in for the Paper API's attributes: a base value each. Not the real API.
package org.bukkit.attribute

enum class Attribute { GENERIC_MAX_HEALTH, GENERIC_ATTACK_DAMAGE }

/**
 * Base value only; real attribute instances also apply modifiers.
 */
class AttributeInstance(var baseValue: Double)
