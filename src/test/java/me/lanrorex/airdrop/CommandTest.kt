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

    /**
     * Help exactly as sent, § colour codes included; /airdrop alone, /airdrop help and a config
     * lacking its items section all give these lines.
     */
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
        // With no text given, start() writes no config, so the plug-in must create config.yml
        // itself, and it has to equal the bundled resource.
        start()
        assertEquals(defaultConfig, configFile.readText())
        assertEquals(BarColor.RED, airDrops.getValue("ground").barColor)
        val effects = bosses.getValue("guard").effectsAbility
        assertEquals(10 to 100, effects.range to effects.effectTime)
        assertEquals(ItemStack(Material.DIAMOND, 5), itemIds["diamonds"])
        assertTrue(server.pluginManager.handlers.any { it.first is PlayerHandler })
        assertTrue("airdrop" in server.commands)
    }

    @Test
    fun `a config without a section is reported and the plug-in still enables`() {
        // substringBefore cuts the text at the first items: key, dropping that section and
        // everything written after it.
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

    @Test
    fun `set pastes the drop with its bar, hologram, boss and message`() {
        start()
        setDrop()
        // Both spots are air in the flat world above y=63, so these types can only come from the
        // paste of sample.schem.
        assertEquals(Material.CHEST, server.world.getBlockAt(0, 66, 0).type)
        assertEquals(Material.OAK_PLANKS, server.world.getBlockAt(-1, 65, 1).type)
        val bar = activeAirDrop!!.bossBar
        assertEquals(BarColor.RED, bar.color)
        assertEquals(listOf(steve), bar.players)
        assertEquals("§c§6Наземный аирдроп §7- убейте босса (§c500 HP§7) на 0 65 0", bar.title)
        assertNotNull(DHAPI.getHologram(activeAirDrop!!.hologramId))
        assertEquals("ZOMBIE 'Страж аирдропа [500 HP]' at -1.5 65.0 -1.5 glowing health 500.0", boss.toString())
        assertEquals(10.0, boss.getAttribute(org.bukkit.attribute.Attribute.GENERIC_ATTACK_DAMAGE)!!.baseValue)
        assertEquals(
            listOf("§6Появился аирдроп §6Наземный аирдроп§6!", "§7Награда: §fАлмазы", "§7Награда: §fЗолотые яблоки",
                "§7И ещё наград: §f0", "§7Координаты: §f0 65 0"),
            steve.messages
        )
    }

    @Test
    fun `set refuses a second drop, an unknown type and a player without the permission`() {
        start()
        type("Steve /airdrop set sky", "Steve /airdrop set")
        setDrop()
        type("Steve /airdrop set ground")
        assertEquals(listOf("§cТакой тип аирдропа не найден!", "Usage: /airdrop set <type>"), steve.messages.take(2))
        assertEquals("§cАирдроп уже активен!", steve.messages.last())
        // Without this reset the earlier drop would stay in the field and the null check below
        // could never pass; with it, null shows Alex's command set nothing.
        activeAirDrop = null
        val alex = server.join("Alex")
        type("Alex /airdrop set ground")
        ticks(2)
        assertEquals(listOf("You lack the permission airdrops.access"), alex.messages)
        assertNull(activeAirDrop)
    }

    @Test
    fun `spawn sets a drop on safe ground within the area radius, and none while one is active`() {
        start(defaultConfig.replace("areaRadius: 1000", "areaRadius: 10"))
        // No player name starts the line, so Server.console runs it as the console.
        type("airdrop spawn")
        ticks(2)
        val first = activeAirDrop
        val location = first!!.location
        assertTrue(abs(location.x) <= 11 && abs(location.z) <= 11, "$location")
        assertEquals(Material.CHEST, location.clone().add(0.0, 1.0, 0.0).block.type)
        assertEquals(1, count(EntityType.ZOMBIE))
        type("airdrop spawn")
        ticks(2)
        // Identity, not equality: a second spawn while a drop is active must leave the very same
        // object and one zombie.
        assertTrue(first === activeAirDrop)
        assertEquals(1, count(EntityType.ZOMBIE))
    }

    @Test
    fun `clear removes the drop and the next drop shows its own boss`() {
        start()
        setDrop()
        type("Steve /airdrop clear")
        assertTrue(server.world.changed.isEmpty())
        assertEquals(0, count(EntityType.ZOMBIE))
        assertNull(activeAirDrop)
        assertTrue(server.bossBars.all { it.players.isEmpty() })
        ticks(1)
        // Counted after one tick and again after 400 more: the cleared drop's boss must summon no
        // further skeletons.
        val skeletons = count(EntityType.SKELETON)
        ticks(400)
        assertEquals(skeletons, count(EntityType.SKELETON))
        setDrop()
        // The boss getter follows the new drop's bossUUID, so 450 in the title shows the bar reads
        // this boss, not the removed one.
        boss.health = 450.0
        ticks(1)
        assertEquals("§c§6Наземный аирдроп §7- убейте босса (§c450 HP§7) на 0 65 0", activeAirDrop!!.bossBar.title)
    }

    @Test
    fun `reload reads the config from disk`() {
        start()
        configFile.writeText(configFile.readText().replace("Конфиг перезагружен.", "Готово").replace("barColor: RED", "barColor: BLUE"))
        type("Steve /airdrop reload")
        assertEquals("§aГотово", steve.messages.last())
        assertEquals(BarColor.BLUE, airDrops.getValue("ground").barColor)
    }

    @Test
    fun `setItem saves the held item as a reward of the type`() {
        start()
        type("Steve hold iron_ingot 4", "Steve /airdrop setItem ground iron")
        val saved = ConfigurationSection.load(configFile)
        assertEquals(ItemStack(Material.IRON_INGOT, 4), saved.getItemStack("items.iron"))
        assertEquals(listOf("diamonds", "apples", "iron"), saved.getStringList("airdrops.ground.dropsId"))
        type("Steve /airdrop setItem ground iron", "Steve /airdrop setItem sky gem")
        // Repeating an existing id and naming an unknown type are both refused, and the refused
        // gem never reaches the file.
        assertEquals(listOf("§cПредмет iron уже существует!", "§cТакой тип аирдропа не найден!"), steve.messages.takeLast(2))
        assertNull(ConfigurationSection.load(configFile).get("items.gem"))
    }

    @Test
    fun `saveItem saves the held item`() {
        start()
        type("Steve hold golden_apple 2", "Steve /airdrop saveItem gold")
        assertEquals(ItemStack(Material.GOLDEN_APPLE, 2), ConfigurationSection.load(configFile).getItemStack("items.gold"))
        assertEquals(ItemStack(Material.GOLDEN_APPLE, 2), itemIds["gold"])
    }
}
