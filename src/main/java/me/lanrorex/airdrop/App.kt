/*
 * Bootstraps the plugin and holds its shared state. On enable it stores the instance in a global,
 * registers the command, event listeners and repeating tasks, and loads the config into top-level
 * maps and settings. updateAirDropsConfig rebuilds the air drop, boss and item tables from the
 * airdrops, bosses and items sections, and can be called again to reload them. Code that reads
 * these globals sees config changes only after such a reload. On disable, the live drop's blocks,
 * boss bar and hologram are torn down and every tracked boss entity that can still be found is
 * removed.
 */
package me.lanrorex.airdrop

import co.aikar.commands.BukkitCommandManager
import com.google.gson.Gson
import eu.decentsoftware.holograms.api.DHAPI
import me.lanrorex.airdrop.command.AirDropCommand
import me.lanrorex.airdrop.data.ActiveAirDrop
import me.lanrorex.airdrop.data.AirDropData
import me.lanrorex.airdrop.data.BossData
import me.lanrorex.airdrop.data.EffectsAbility
import me.lanrorex.airdrop.data.FireAbility
import me.lanrorex.airdrop.data.SpawningAbility
import me.lanrorex.airdrop.exception.ConfigUpdateException
import me.lanrorex.airdrop.general.BossProcessor
import me.lanrorex.airdrop.handler.PlayerHandler
import me.lanrorex.airdrop.task.BossBarUpdateTask
import me.lanrorex.airdrop.task.TimerTask
import net.milkbowl.vault.economy.Economy
import org.bukkit.ChatColor
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.boss.BarColor
import org.bukkit.entity.EntityType
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.java.JavaPlugin
import org.bukkit.potion.PotionEffectType
import org.bukkit.util.Vector

class App : JavaPlugin() {

    override fun onEnable() {
        // This is assigned first because the helpers at the bottom of this file read the config
        // through this global, and the tasks below are scheduled on it.
        app = this
        // Writes the bundled config only when none exists, so the reads below always have a file
        // to parse.
        saveDefaultConfig()
        // Created before listeners are registered and kept in a global, because onDisable walks
        // its bossesData.
        bossProcessor = BossProcessor()
        val commandManager = BukkitCommandManager(this)
        commandManager.registerCommand(AirDropCommand())
        // Runs with no delay and a period of one tick, off the main server thread.
        BossBarUpdateTask().runTaskTimerAsynchronously(app, 0, 1L)
        // The return value is ignored, so on a bad config the plugin still enables with whatever
        // was read before the failure.
        updateAirDropsConfig()
        server.pluginManager.registerEvents(PlayerHandler(), this)
        server.pluginManager.registerEvents(bossProcessor, this)

        if (config.getBoolean("settings.spawning.enable")) {
            logger.info("Run Spawning task at ${config.getLong("settings.spawning.time")} ticks!")
            // The period is in ticks from settings.spawning.time, so 72000 runs once an hour at 20
            // ticks per second. A delay of 0 makes the first run immediate.
            TimerTask().runTaskTimer(app, 0, config.getLong("settings.spawning.time"))
        }
    }

    override fun onDisable() {
        activeAirDrop?.let {
            // Passing false skips physics updates, so neighbouring blocks are not recalculated
            // while the structure is cleared.
            it.structure.blocks.forEach { block ->
                block.setType(Material.AIR, false)
            }
            // Detaches every player so the bar does not linger after the plugin stops.
            it.bossBar.removeAll()
            DHAPI.removeHologram(it.hologramId)
        }

        // Only entities the server can still resolve by UUID are found. getEntity gives null for
        // the others, and they are skipped.
        bossProcessor.bossesData.forEach { uuid, _ ->
            app.server.getEntity(uuid)?.let {
                it.remove()
            }
        }
    }

    /**
     * Returns true only when every section parsed. The maps are emptied first so that keys removed
     * from the config do not survive a reload.
     */
    fun updateAirDropsConfig(): Boolean {
        try {
            airDrops.clear()
            itemIds.clear()
            bosses.clear()

            world = config.getString("settings.world") ?: throw ConfigUpdateException("Не найден параметр: settings.world")
            // Numeric and boolean getters give 0 or false for a missing key instead of failing,
            // unlike the string reads here, which throw.
            areaRadius = config.getDouble("settings.areaRadius")
            protectRadius = config.getInt("settings.protectRadius")
            bossMoveRadius = config.getInt("settings.bossMoveRadius")
            blastPower = config.getInt("settings.blastPower")
            dropItemGlowing = config.getBoolean("settings.dropItemGlowing")

            dropVector = Vector(
                    config.getDouble("settings.dropItemVector.x"),
                    config.getDouble("settings.dropItemVector.y"),
                    config.getDouble("settings.dropItemVector.z")
            )

            hologramOffsetX = config.getDouble("settings.hologramOffset.x")
            hologramOffsetY = config.getDouble("settings.hologramOffset.y")
            hologramOffsetZ = config.getDouble("settings.hologramOffset.z")

            disabledCommandRadius = config.getInt("settings.disabledCommandsRadius")
            // The list is stored exactly as written, with no trimming or case changes here.
            disabledCommands = config.getStringList("settings.disabledCommands")

            // Each direct child key becomes both the AirDropData id and its map key. The elvis
            // after let fires only when the section itself is absent, because let otherwise
            // returns Unit.
            this.config.getConfigurationSection("airdrops")?.let { airdrops ->
                airdrops.getKeys(false).forEach { str ->

                    val name = airdrops.getString("$str.name") ?: throw ConfigUpdateException("Не найден параметр: $str.name")
                    val schematic = airdrops.getString("$str.schematic") ?: throw ConfigUpdateException("Не найден параметр: $str.schematic")
                    val boss = airdrops.getString("$str.boss") ?: throw ConfigUpdateException("Не найден параметр: $str.boss")
                    val openingTime = airdrops.getInt("$str.openingTime")
                    val itemDropInRadius = airdrops.getInt("$str.itemDropInRadius")
                    val blastAfterOpen = airdrops.getInt("$str.blastAfterOpen")
                    val barColor = airdrops.getString("$str.barColor") ?: throw ConfigUpdateException("Не найден параметр: $str.barColor")
                    val dropsId = airdrops.getStringList("$str.dropsId")
                    val dropsNamed = airdrops.getStringList("$str.dropsNamed")

                    // BarColor.valueOf throws on an unknown name, which ends up in the catch
                    // below.
                    val dropData = AirDropData(
                            str,
                            name,
                            schematic,
                            boss,
                            openingTime,
                            itemDropInRadius,
                            blastAfterOpen,
                            BarColor.valueOf(barColor),
                            dropsId,
                            dropsNamed
                    )

                    airDrops[str] = dropData
                }
            } ?: throw ConfigUpdateException("Не найден селектор: airdrops")

            this.config.getConfigurationSection("bosses")?.let { bossSection ->
                bossSection.getKeys(false).forEach { str ->

                    val name = bossSection.getString("$str.name") ?: throw ConfigUpdateException("Не найден параметр: $str.name")
                    val entityType = bossSection.getString("$str.type") ?: throw ConfigUpdateException("Не найден параметр: $str.type")
                    val health = bossSection.getDouble("$str.health")
                    val damage = bossSection.getDouble("$str.damage")

                    // Keys under ability.spawinig are read with exactly that spelling, so config
                    // files must use it too.
                    val spawning = bossSection.getBoolean("$str.ability.spawinig.enable")
                    val spawningInterval = bossSection.getInt("$str.ability.spawinig.interval")
                    val spawningRange = bossSection.getInt("$str.ability.spawinig.range")
                    val spawningMobType = bossSection.getString("$str.ability.spawinig.mobtype") ?: throw ConfigUpdateException("Не найден параметр: $str.ability.spawinig.mobtype")
                    val spawningCount = bossSection.getInt("$str.ability.spawinig.count")
                    // EntityType.valueOf needs the exact enum constant name, for example ZOMBIE;
                    // anything else throws and stops the reload.
                    val spawningAbility = SpawningAbility(spawning, spawningInterval, spawningRange, EntityType.valueOf(spawningMobType), spawningCount)

                    val fire = bossSection.getBoolean("$str.ability.fire.enable")
                    val fireRange = bossSection.getInt("$str.ability.fire.range")
                    val fireInterval = bossSection.getInt("$str.ability.fire.interval")
                    val fireTime = bossSection.getInt("$str.ability.fire.fireTime")
                    val fireAbility = FireAbility(fire, fireRange, fireInterval, fireTime)

                    val effectsEnabled = bossSection.getBoolean("$str.ability.effects.enable")
                    val effectsInterval = bossSection.getInt("$str.ability.effects.interval")
                    val effectsEffectTime = bossSection.getInt("$str.ability.effects.effectTime")
                    val effectsRange = bossSection.getInt("$str.ability.effects.range")
                    val effectsEffectLevel = bossSection.getInt("$str.ability.effects.effectLevel")
                    val effects = bossSection.getStringList("$str.ability.effects.effects")
                            .stream()
                            .map {
                                // An unknown effect name comes back null and aborts the whole
                                // reload, with this boss's key in the message.
                                PotionEffectType.getByName(it) ?: throw ConfigUpdateException("$str - неверный тип эффекта")
                            }.toList()
                    val effectsAbility = EffectsAbility(
                            effectsEnabled,
                            effectsInterval,
                            effectsRange,
                            effectsEffectTime,
                            effectsEffectLevel,
                            effects
                    )

                    val commandsOnKill = bossSection.getStringList("$str.commandsOnKill")

                    // The boss's own type goes through EntityType.valueOf as well, so it must also
                    // match a constant exactly.
                    val bossData = BossData(
                            name,
                            EntityType.valueOf(entityType),
                            health,
                            damage,
                            spawningAbility,
                            fireAbility,
                            effectsAbility,
                            commandsOnKill
                    )

                    bosses[str] = bossData
                }
            } ?: throw ConfigUpdateException("Не найден селектор: bosses")

            this.config.getConfigurationSection("items")?.let { items ->
                items.getKeys(false).forEach { str ->
                    val item = items.getItemStack(str) ?: throw ConfigUpdateException("Неизвестная ошибка чтения предмета $str")
                    itemIds[str] = item
                }
            } ?: throw ConfigUpdateException("Не найден селектор: items")

        } catch (e: Exception) {
            // Any failure, including a missing key or an unknown enum name, is logged and gives
            // false; the reload stops at that point and onEnable carries on.
            logger.warning(e.localizedMessage)
            return false
        }
        return true
    }
}

lateinit var app: App
lateinit var econ: Economy
/**
 * One Gson instance is shared across the plugin.
 */
val gson = Gson()


/**
 * These defaults hold until updateAirDropsConfig overwrites them from the settings section.
 */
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


/**
 * Keyed by config section keys. They are filled and refilled only by updateAirDropsConfig.
 */
val itemIds = mutableMapOf<String, ItemStack>()
val airDrops = mutableMapOf<String, AirDropData>()
val bosses = mutableMapOf<String, BossData>()

/**
 * Null while no drop is live, and onDisable cleans up only when it is set.
 */
var activeAirDrop: ActiveAirDrop? = null
lateinit var bossProcessor: BossProcessor

fun Location.toChat(): String {
    // toInt truncates toward zero, so x=-12.7, y=64.9, z=300.2 gives "-12 64 300".
    return "${x.toInt()} ${y.toInt()} ${z.toInt()}"
}

fun message(id: String, default: String = "nullable config value"): String {
    // Colour codes written with & become chat colours. A missing key yields the default text,
    // which goes through the same translation.
    return ChatColor.translateAlternateColorCodes('&', app.config.getString(id) ?: default)
}

fun configValue(id: String, default: Long = 0): Long {
    // The default is returned only when the path is absent from the config.
    return app.config.getLong(id, default)
}
