/*
 * Spawns configured bosses as living entities, tracks them by UUID in bossesData and starts
 * repeating ability timers whose scheduler IDs go into tasks. The event handlers use bossesData to
 * stop tracked bosses from burning, to keep their chunks loaded and, while an airdrop is active,
 * to refresh the health in their names. When a tracked boss dies during an active airdrop, the
 * death handler broadcasts, runs the kill commands, starts OpeningTask, marks the drop's boss as
 * killed and cancels every ability timer. spawnBoss must register an entity before any of these
 * handlers react to it.
 */
package me.lanrorex.airdrop.general

import java.util.UUID
import java.util.function.Consumer

import me.lanrorex.Cuboid
import me.lanrorex.airdrop.activeAirDrop
import me.lanrorex.airdrop.app
import me.lanrorex.airdrop.bosses
import me.lanrorex.airdrop.message
import me.lanrorex.airdrop.data.BossData
import me.lanrorex.airdrop.task.OpeningTask

import net.kyori.adventure.text.Component

import org.bukkit.ChatColor
import org.bukkit.Location
import org.bukkit.attribute.Attribute
import org.bukkit.entity.Entity
import org.bukkit.entity.LivingEntity
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.entity.EntityCombustEvent
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.event.entity.EntityDeathEvent
import org.bukkit.event.world.ChunkUnloadEvent
import org.bukkit.potion.PotionEffect

class BossProcessor : Listener {

    /**
     * Boss config per spawned entity UUID; within this class an entry is removed only by the death
     * handler while an airdrop is active.
     */
    val bossesData: MutableMap<UUID, BossData> = mutableMapOf()

    /**
     * Scheduler task IDs of the ability timers from every boss spawned here, shared across bosses.
     */
    val tasks = mutableListOf<Int>()

    fun spawnBoss(location: Location, id: String): Entity {
        val boss = bosses[id] ?: throw Exception("Boss not found")
        // The cast throws ClassCastException if the configured type is not a living entity.
        val entity = location.world.spawnEntity(location, boss.type) as LivingEntity
        entity.removeWhenFarAway = false
        // The %health% placeholder gets the health truncated to a whole number, e.g. 150.7 becomes
        // "150".
        entity.customName(Component.text(boss.named.replace("%health%", "${boss.health.toLong()}")))
        entity.isCustomNameVisible = true
        // Max health is raised before health is set, since Bukkit rejects a health value above the
        // current maximum.
        entity.getAttribute(Attribute.GENERIC_MAX_HEALTH)?.apply { baseValue = boss.health }
        entity.isGlowing = true
        entity.health = boss.health
        entity.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE)?.baseValue = boss.damage
        bossesData[entity.uniqueId] = boss

        if (boss.effectsAbility.enabled) {
            // Zero delay fires the first pulse at once, then every interval ticks; the Runnable
            // reads the entity's current location on each run.
            tasks.add(app.server.scheduler.runTaskTimer(app, Runnable {
                if (boss.effectsAbility.effects.isNotEmpty()) {
                    entity.location.getNearbyPlayers(boss.effectsAbility.range.toDouble()).forEach {
                        // Each nearby player gets one randomly chosen effect type, with effectTime
                        // as duration and effectLevel as amplifier.
                        it.addPotionEffect(PotionEffect(boss.effectsAbility.effects.random(), boss.effectsAbility.effectTime, boss.effectsAbility.effectLevel))
                    }
                }
            }, 0, boss.effectsAbility.interval.toLong()).taskId)
        }

        if(boss.fireAbility.enabled) {
            tasks.add(app.server.scheduler.runTaskTimer(app, Runnable {
                entity.location.getNearbyPlayers(boss.fireAbility.range.toDouble()).forEach {
                    // Burn time is added, so pulses stack, e.g. 40 remaining ticks plus a fireTime
                    // of 60 gives 100.
                    it.fireTicks += boss.fireAbility.fireTime
                }
            }, 0, boss.fireAbility.interval.toLong()).taskId)
        }

        if(boss.spawningAbility.enabled) {
            tasks.add(app.server.scheduler.runTaskTimer(app, Runnable {
                for(i in 0 until boss.spawningAbility.count) {
                    // Each of the count spawns is queued as its own task, so the mobs appear on a
                    // later tick at the boss's position at that time.
                    app.server.scheduler.runTask(app, Runnable {
                        entity.location.world.spawnEntity(entity.location, boss.spawningAbility.mobType)
                    })
                }
            }, 0, boss.spawningAbility.interval.toLong()).taskId)
        }

        return entity
    }

    @EventHandler
    fun handle(event: EntityCombustEvent) {
        // Cancels all combustion of tracked bosses, including burning in daylight.
        if (bossesData.containsKey(event.entity.uniqueId)) event.isCancelled = true
    }

    /**
     * Searches on the main thread, where the world may be read, and loops until a spot is found;
     * with no valid ground in range it never ends.
     */
    fun getSafeRandomLocation(location: Location, range: Double, onFound: Consumer<Location>) {
        // The callback runs later on the main thread, not before this method returns.
        app.server.scheduler.runTask(app, Runnable {
            var found = false
            val minX = location.x - range
            val maxX = location.x + range
            val minZ = location.z - range
            val maxZ = location.z + range
            println("minX $minX minZ $minZ maxX $maxX maxZ $maxZ")
            // One block high at the given y, spanning plus or minus range on X and Z.
            val cub = Cuboid(Location(location.world, minX, location.y, minZ), Location(location.world, maxX, location.y, maxZ))
           while (!found) {
                val blocks = cub.blocks
                val block = blocks.randomOrNull() ?: continue
                // Only the column matters; getGround replaces the sampled y, and columns without
                // ground are sampled again.
                val loc = LocationSearchProcessor.getGround(block.location) ?: continue
                // The spot needs an empty block directly above the ground block.
                if(loc.clone().add(0.0, 1.0, 0.0).block.isEmpty) {
                    found = true
                    onFound.accept(loc)
                }
            }
        })
    }

    @EventHandler
    fun handle(event: ChunkUnloadEvent) {
        if(event.chunk.entities.any { bossesData.containsKey(it.uniqueId) }) {
            // Requests the chunk be loaded again whenever a tracked boss is inside it.
            event.chunk.load()
        }
    }

    @EventHandler
    fun handle(event: EntityDamageEvent) {
        if (activeAirDrop != null) {
            bossesData[event.entity.uniqueId]?.let {
                // Health is read when the event fires and is truncated with toInt.
                event.entity.customName(Component.text(it.named.replace("%health%", "${(event.entity as LivingEntity).health.toInt()}")))
            }
        }
    }

    @EventHandler
    fun handle(event: EntityDeathEvent) {
        if (activeAirDrop != null) {
            bossesData[event.entity.uniqueId]?.let { data ->
                app.server.onlinePlayers.forEach { player -> player.sendMessage(ChatColor.translateAlternateColorCodes('&', message("messages.bossKilled").replace("%killer%", event.entity.killer?.name ?: "Магией"))) }
                // Kill commands run as the console only when a player landed the kill, with
                // %player% set to that player's name.
                event.entity.killer?.let { killer ->
                    data.commandsOnKill.forEach {
                        app.server.dispatchCommand(
                            app.server.consoleSender,
                            it.replace("%player%", killer.name)
                        )
                    }
                }

                // OpeningTask starts at once and repeats every 20 ticks.
                OpeningTask().runTaskTimer(app, 0L, 20L)
                bossesData.remove(event.entity.uniqueId)
                activeAirDrop!!.isBossKilled = true
                // Cancels the ability timers of every boss in tasks, not just the one that died.
                tasks.forEach { app.server.scheduler.cancelTask(it) }
            }
        }
    }
}
