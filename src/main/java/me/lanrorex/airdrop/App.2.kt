package me.lanrorex.airdrop

import com.google.gson.Gson
import me.lanrorex.airdrop.data.ActiveAirDrop
import me.lanrorex.airdrop.data.AirDropData
import me.lanrorex.airdrop.data.BossData
import me.lanrorex.airdrop.general.BossProcessor
import net.milkbowl.vault.economy.Economy
import org.bukkit.ChatColor
import org.bukkit.Location
import org.bukkit.inventory.ItemStack
import org.bukkit.util.Vector

/**
 * Set by the plugin on enable; reading before that throws UninitializedPropertyAccessException.
 */
lateinit var app: App
lateinit var econ: Economy
val gson = Gson()


var protectRadius = 30
var world = "world"
var areaRadius = 5000.0
var blastPower = 5
var disabledCommandRadius = 15
var disabledCommands = listOf("setwarp", "sethome")
var dropItemGlowing = true
var dropVector = Vector(0.5, 1.0, 0.5)

var hologramOffsetX = 0.5
var hologramOffsetY = 4.0
var hologramOffsetZ = 0.5

var bossMoveRadius = 10


val itemIds = mutableMapOf<String, ItemStack>()
val airDrops = mutableMapOf<String, AirDropData>()
val bosses = mutableMapOf<String, BossData>()

var activeAirDrop: ActiveAirDrop? = null
lateinit var bossProcessor: BossProcessor

/**
 * Truncates each coordinate toward zero with toInt, so -12.7 becomes -12, not -13; output like
 * "100 64 -12" is for display only.
 */
fun Location.toChat(): String {
    return "${x.toInt()} ${y.toInt()} ${z.toInt()}"
}

/**
 * Reads a string from the plugin config and turns '&' color codes into section-sign codes, so
 * "&aHi" becomes green "Hi"; a missing key falls back to the default.
 */
fun message(id: String, default: String = "nullable config value"): String {
    return ChatColor.translateAlternateColorCodes('&', app.config.getString(id) ?: default)
}

fun configValue(id: String, default: Long = 0): Long {
    return app.config.getLong(id, default)
}
