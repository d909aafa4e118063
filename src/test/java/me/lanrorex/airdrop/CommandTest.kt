package me.lanrorex.airdrop

import eu.decentsoftware.holograms.api.DHAPI
import me.lanrorex.airdrop.handler.PlayerHandler
import org.bukkit.Material
import org.bukkit.boss.BarColor
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.EntityType
import org.bukkit.inventory.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import kotlin.math.abs

class CommandTest : ServerTest() {

    private val help = listOf(
        "§6§lАирдропы",
        "§e/airdrop set <тип> §7- поставить аирдроп у себя",
        "§e/airdrop spawn §7- поставить аирдроп в случайном месте",
        "§e/airdrop clear §7- удалить активный аирдроп",
        "§e/airdrop reload §7- перезагрузить конфиг",
        "§e/airdrop setItem <тип> <id> §7- добавить предмет из руки в награды",
        "§e/airdrop saveItem <id> §7- сохранить предмет из руки"
    )

    @Test
    fun `enabling writes the default config and reads it`() {
        start()
        assertEquals(defaultConfig, configFile.readText())
        assertEquals(BarColor.RED, airDrops.getValue("ground").barColor)
        assertEquals(ItemStack(Material.DIAMOND, 5), itemIds["diamonds"])
        assertTrue(server.pluginManager.handlers.any { it.first is PlayerHandler })
        assertTrue("airdrop" in server.commands)
    }

    @Test
    fun `a config without a section is reported and the plug-in still enables`() {
        start(defaultConfig.substringBefore("items:"))
        assertTrue("[WARNING] [AirDrop] Не найден селектор: items" in server.output)
        type("Steve /airdrop help")
        assertEquals(help, steve.messages)
    }

    @Test
    fun `help lists the help lines with their colours`() {
        start()
        type("Steve /airdrop", "Steve /airdrop help")
        assertEquals(help + help, steve.messages)
    }
}
