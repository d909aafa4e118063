// Stand-in for the Paper API's Vector. Not the real API.
package org.bukkit.util

/**
 * Exact equality here; Bukkit's Vector compares within a small epsilon.
 */
data class Vector(var x: Double, var y: Double, var z: Double)
