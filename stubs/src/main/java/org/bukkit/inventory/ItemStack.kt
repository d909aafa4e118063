// Stand-in for the Paper API's items: a material and an amount. Not the real API.
package org.bukkit.inventory

import org.bukkit.Material

data class ItemStack(val type: Material, val amount: Int = 1) {
    override fun toString() = "$type x$amount"
}

class PlayerInventory {
    var itemInMainHand = ItemStack(Material.AIR, 0)
}
