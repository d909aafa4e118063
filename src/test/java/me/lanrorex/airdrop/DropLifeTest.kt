package me.lanrorex.airdrop

import eu.decentsoftware.holograms.api.DHAPI
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.entity.EntityType
import org.bukkit.entity.Item
import org.bukkit.event.entity.EntityCombustEvent
import org.bukkit.event.entity.EntityDeathEvent
import org.bukkit.event.world.ChunkUnloadEvent
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DropLifeTest : ServerTest() {

    @Test
    fun `the timer spawns a drop whenever none is active`() {
        // Timer on with a 100-tick period and radius 10; three ticks already give a drop, so the
        // first one does not wait a full period.
        start(defaultConfig.replace("enable: false", "enable: true").replace("time: 36000", "time: 100").replace("areaRadius: 1000", "areaRadius: 10"))
        ticks(3)
        val first = activeAirDrop
        assertNotNull(first)
        ticks(100)
        // A full period later the same object stands: the timer leaves an active drop alone, yet
        // fills the gap once clear empties it.
        assertTrue(first === activeAirDrop)
        type("Steve /airdrop clear")
        ticks(100)
        assertNotNull(activeAirDrop)
    }

    @Test
    fun `the boss uses its abilities on players in range, never burns and keeps its chunk`() {
        start()
        val alex = server.join("Alex")
        // Alex ends up more than 40 blocks from the drop and the boss, beyond the effects range of
        // 10, so he must get neither effect nor fire.
        type("Alex tp 30 64 30")
        setDrop()
        ticks(1)
        assertEquals(100, steve.activePotionEffects.single().duration)
        assertEquals(60, steve.fireTicks)
        assertTrue(alex.activePotionEffects.isEmpty() && alex.fireTicks == 0)
        assertEquals(2, count(EntityType.SKELETON))
        val combust = EntityCombustEvent(boss, 100)
        server.pluginManager.callEvent(combust)
        assertTrue(combust.isCancelled)
        val chunk = boss.location.chunk
        chunk.isLoaded = false
        server.pluginManager.callEvent(ChunkUnloadEvent(chunk))
        assertTrue(chunk.isLoaded)
        type("Steve hit 100", "Steve hit 100")
        // Server.hit calls EntityDamageEvent before lowering health, so after two hits of 100
        // health is 300 while the name says 400, one hit behind.
        assertEquals("ZOMBIE 'Страж аирдропа [400 HP]' at -1.5 65.0 -1.5 glowing health 300.0", boss.toString())
    }

    @Test
    fun `the boss's death is told, rewarded by its commands and starts the countdown`() {
        start()
        setDrop()
        killBoss()
        assertEquals("§6Босса убил §eSteve§6! Аирдроп скоро откроется.", steve.messages.last())
        assertTrue("[console runs] /give Steve diamond 5" in server.output)
        val tasks = bossProcessor.tasks.toList()
        ticks(21)
        assertTrue(server.scheduler.pendingTasks.none { it.taskId in tasks })
        // 21 ticks are one second after the kill plus one tick, so the ten-second countdown reads
        // 9.
        assertEquals("§e§6Наземный аирдроп §7- откроется через §e9 §7сек. на 0 65 0", activeAirDrop!!.bossBar.title)

        start()
        setDrop()
        // A death event sent directly carries no killer, so the message names a fallback word
        // instead of a player.
        server.pluginManager.callEvent(EntityDeathEvent(boss))
        assertEquals("§6Босса убил §eМагией§6! Аирдроп скоро откроется.", steve.messages.last())
    }

    @Test
    fun `the drop opens, throws out its loot and blows up`() {
        start()
        setDrop()
        killBoss()
        ticks(11 * 20 + 1)
        val loot = server.world.entities.filterIsInstance<Item>()
        assertEquals(listOf("DIAMOND x5", "GOLDEN_APPLE x3"), loot.map { it.itemStack.toString() })
        assertTrue(loot.all { it.isGlowing })
        val drop = activeAirDrop!!
        assertEquals("§a§6Наземный аирдроп §7- открыт на 0 65 0", drop.bossBar.title)
        ticks(100)
        assertTrue("[explosion] power 5.0 at 0.5 65.0 0.5" in server.output)
        assertTrue(server.world.changed.isEmpty())
        assertTrue(drop.bossBar.players.isEmpty())
        assertNull(DHAPI.getHologram(drop.hologramId))
        assertNull(activeAirDrop)
    }

    @Test
    fun `the hologram follows the drop's state and a wandering boss is brought back`() {
        start()
        setDrop()
        val hologram = DHAPI.getHologram(activeAirDrop!!.hologramId)!!
        assertEquals("1.0 69.0 1.0", hologram.location.run { "$x $y $z" })
        assertEquals(listOf("&6Наземный аирдроп", "&cУбейте босса"), hologram.getPage(0).lines)
        boss.teleport(Location(server.world, 20.0, 64.0, 20.0))
        ticks(2)
        // Sent 20 blocks off, the boss stands at 0.5 69.0 0.5 within two ticks, not at its spawn
        // of -1.5 65.0 -1.5.
        assertEquals("0.5 69.0 0.5", boss.location.run { "$x $y $z" })
        killBoss()
        ticks(1)
        assertEquals(listOf("&6Наземный аирдроп", "&eОткроется через 10 сек."), hologram.getPage(0).lines)
    }

    @Test
    fun `near the drop clicks and disabled commands are cancelled and joining players see the bar`() {
        start()
        setDrop()
        type("Steve click 20 64 20", "Steve click 40 64 0", "Steve /sethome", "Steve /sethome base", "Steve tp 20 64 0", "Steve /sethome")
        assertEquals(
            listOf("Steve clicks 20 64 20: cancelled", "Steve clicks 40 64 0: allowed", "Steve: /sethome cancelled", "Steve: /sethome base cancelled"),
            server.output.filter { it.startsWith("Steve") }.takeLast(4)
        )
        assertEquals("Unknown command: sethome", steve.messages.last())
        val alex = server.join("Alex")
        assertTrue(alex in activeAirDrop!!.bossBar.players)
    }

    @Test
    fun `disabling removes the drop and its boss`() {
        start()
        setDrop()
        val drop = activeAirDrop!!
        server.stop()
        assertTrue(server.world.changed.isEmpty())
        assertEquals(0, count(EntityType.ZOMBIE))
        assertTrue(drop.bossBar.players.isEmpty())
        assertNull(DHAPI.getHologram(drop.hologramId))
    }

    @Test
    fun `a safe random location is ground with air above, within range`() {
        start()
        var found: Location? = null
        bossProcessor.getSafeRandomLocation(Location(server.world, 10.0, 64.0, 10.0), 3.0) { found = it }
        ticks(1)
        val spot = found!!
        // Radius 3 around 10, 10 bounds both axes to 7..13; the spot is the stone block itself,
        // with air above it.
        assertTrue(spot.x in 7.0..13.0 && spot.z in 7.0..13.0, "$spot")
        assertEquals(Material.STONE, spot.block.type)
        assertTrue(spot.clone().add(0.0, 1.0, 0.0).block.isEmpty)
    }
}
