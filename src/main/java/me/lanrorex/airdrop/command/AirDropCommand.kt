/*
 * Runs the permission-gated /airdrop command: it places and removes the single active airdrop and
 * edits the item list stored in the plugin config. The set and spawn paths follow the same
 * pipeline. Each reads a .schem file from the data folder, then, on the server thread, checks
 * again that no drop is active, pastes the structure with WorldEdit, and builds its bounds cuboid,
 * hologram, boss bar and boss. Only then do they store an ActiveAirDrop in the shared
 * activeAirDrop variable, which both paths use as a one-drop-at-a-time guard. clear undoes that
 * state, while setItem and saveItem write the held item to the config and rebuild the shared
 * itemIds map.
 */
package me.lanrorex.airdrop.command

import co.aikar.commands.BaseCommand
import co.aikar.commands.annotation.CommandAlias
import co.aikar.commands.annotation.CommandPermission
import co.aikar.commands.annotation.Default
import co.aikar.commands.annotation.Subcommand

import com.sk89q.worldedit.WorldEdit
import com.sk89q.worldedit.bukkit.BukkitAdapter
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormats
import com.sk89q.worldedit.function.operation.Operations
import com.sk89q.worldedit.math.BlockVector3
import com.sk89q.worldedit.session.ClipboardHolder

import eu.decentsoftware.holograms.api.DHAPI

import java.io.File
import java.io.FileInputStream
import java.util.UUID

import me.lanrorex.Cuboid
import me.lanrorex.airdrop.activeAirDrop
import me.lanrorex.airdrop.airDrops
import me.lanrorex.airdrop.app
import me.lanrorex.airdrop.bossProcessor
import me.lanrorex.airdrop.hologramOffsetX
import me.lanrorex.airdrop.hologramOffsetY
import me.lanrorex.airdrop.hologramOffsetZ
import me.lanrorex.airdrop.itemIds
import me.lanrorex.airdrop.message
import me.lanrorex.airdrop.toChat
import me.lanrorex.airdrop.world
import me.lanrorex.airdrop.data.ActiveAirDrop
import me.lanrorex.airdrop.data.AirDropData
import me.lanrorex.airdrop.general.LocationSearchProcessor

import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.boss.BarColor
import org.bukkit.boss.BarStyle
import org.bukkit.entity.Player
import org.jetbrains.annotations.NotNull

/**
 * The class-level permission applies to every subcommand below, so none of them runs for a sender
 * without airdrops.access.
 */
@CommandAlias("airdrop")
@CommandPermission("airdrops.access")
class AirDropCommand : BaseCommand() {

    /**
     * Also the default handler, so a bare /airdrop with no subcommand prints the help lines, each
     * with & colour codes translated.
     */
    @Default
    @Subcommand("help")
    fun help(@NotNull player: Player) {
        app.config.getStringList("messages.helpMessage").forEach { msg ->
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', msg))
        }
    }


    /**
     * The early activeAirDrop check skips the file read when a drop already exists, and the
     * server-thread check below covers a drop that appears meanwhile.
     */
    @Subcommand("set")
    fun set(@NotNull player: Player, @NotNull type: String) {
        if (activeAirDrop != null) {
            player.sendMessage(message("messages.activeAirDrop"))
            return
        }
        val airDrop = airDrops[type]

        if (airDrop == null) {
            player.sendMessage(message("messages.notFoundAirDropType"))
            return
        }

        // Only the file read runs off the server thread; the world edits, hologram, bar and boss
        // are scheduled back with runTask.
        app.server.scheduler.runTaskAsynchronously(app) {
            // The path is <dataFolder>/<schematic>.schem; if WorldEdit knows no format for it, the
            // task ends without telling the player.
            val file = File(app.dataFolder.absolutePath + "/" + airDrop.schematic + ".schem")
            val format = ClipboardFormats.findByFile(file) ?: return@runTaskAsynchronously

            // The read sits before the try, so an exception thrown while reading is not handled by
            // the catch below.
            val reader = format.getReader(FileInputStream(file))
            val clipboard = reader.use { it.read() }
            try {
                // The position is read once and reused for the paste, bounds, hologram, boss and
                // the stored record.
                val pasteLocation = player.location
                val bukkitWorld = BukkitAdapter.adapt(player.location.world)
                // A max-blocks value of -1 places no limit on how many blocks the session may
                // change.
                val editSession = WorldEdit.getInstance().editSessionFactory.getEditSession(bukkitWorld, -1)

                // Raises the paste point one block, e.g. a player standing at y 64.0 gets the
                // structure pasted from y 65.0.
                pasteLocation.y = pasteLocation.y + 1

                app.server.scheduler.runTask(app) {
                    // Another drop may have come while the schematic was read.
                    if (activeAirDrop != null) {
                        player.sendMessage(message("messages.activeAirDrop"))
                        return@runTask
                    }
                    // With air ignored, empty space in the schematic leaves existing blocks in
                    // place instead of clearing them.
                    val operation = ClipboardHolder(clipboard)
                        .createPaste(editSession)
                        .to(BlockVector3.at(pasteLocation.x, pasteLocation.y, pasteLocation.z))
                        .ignoreAirBlocks(true)
                        .build()
                    Operations.complete(operation)
                    // Flushing commits the pasted blocks to the world before the bounds and
                    // entities are built around them.
                    editSession.flushSession()

                    // The bounds are truncated to ints for the Cuboid, whose blocks clear later
                    // turns to air.
                    val minimumPoint = LocationSearchProcessor.getMinimumPoint(pasteLocation, clipboard)
                    val maximumPoint = LocationSearchProcessor.getMaximumPoint(pasteLocation, clipboard)
                    // A random id keeps each hologram name unique, and the id is stored so clear
                    // can remove this hologram.
                    val hologramId = UUID.randomUUID().toString()
                    // The hologram floats at settings.hologramOffset from the paste point and starts
                    // with two placeholder lines.
                    val hologram = DHAPI.createHologram(hologramId, pasteLocation.clone().add(hologramOffsetX, hologramOffsetY, hologramOffsetZ), false, listOf("Загрузка...", "Загрузка..."))
                    hologram.showAll()

                    val openingTime = airDrop.openingTime
                    // The bar colour comes from the drop type here, while spawn always uses green.
                    val bossBar = Bukkit.createBossBar("Загрузка...", airDrop.barColor, BarStyle.SOLID)
                    val cuboid = Cuboid(pasteLocation.world, minimumPoint.x.toInt(),
                        minimumPoint.y.toInt(), minimumPoint.z.toInt(), maximumPoint.x.toInt(),
                        maximumPoint.y.toInt(), maximumPoint.z.toInt())
                    // The boss appears 2 blocks back on both X and Z from the paste point, and
                    // only its UUID is kept.
                    val bossUUID = bossProcessor.spawnBoss(pasteLocation.clone().subtract(2.0, 0.0,2.0), airDrop.boss).uniqueId

                    // Assigned last, after every part exists, so the guard only trips for a fully
                    // built drop.
                    activeAirDrop = ActiveAirDrop(airDrop, bossUUID, openingTime, bossBar, pasteLocation, cuboid, hologram.id)
                    // Only players online at this moment are added to the bar.
                    app.server.onlinePlayers.forEach { p ->
                        activeAirDrop!!.bossBar.addPlayer(p)
                    }
                    sendAirDropSpawnMessage(airDrop, pasteLocation)
                }
            } catch (e: Exception) {
                // The try only covers code up to scheduling; errors inside the runTask body happen
                // later and are not caught here.
                e.printStackTrace()
            }
        }
    }

    @Subcommand("clear")
    fun clear(@NotNull player: Player) {
        // The confirmation is sent even when no drop is active.
        player.sendMessage(message("messages.clearAirDrop"))
        activeAirDrop?.let {
            // Every boss and task tracked by bossProcessor is removed or cancelled, not only those
            // of this drop.
            bossProcessor.bossesData.forEach { (uuid, _) ->
                app.server.getEntity(uuid)?.remove()
            }
            bossProcessor.tasks.forEach {
                app.server.scheduler.cancelTask(it)
            }
            bossProcessor.bossesData.clear()
            bossProcessor.tasks.clear()
            it.structure.blocks.forEach {
                // Physics is off so neighbouring blocks are not updated as each block turns to
                // air.
                it.setType(Material.AIR, false)
            }
            it.bossBar.removeAll()
            DHAPI.removeHologram(it.hologramId)
        }
        // Cleared unconditionally, which reopens the guard for set and spawn.
        activeAirDrop = null
    }

    @Subcommand("spawn")
    fun spawn() {
        // Picks a random configured type; with no types configured the command does nothing.
        val airdrop = airDrops.entries.randomOrNull()?.value ?: return

        // The safe location arrives through a callback, and the paste itself is again moved to the
        // server thread below.
        LocationSearchProcessor.getSafeLocation(world) { safeLocation ->
            val file = File(app.dataFolder.absolutePath + "/" + airdrop.schematic + ".schem")
            val format = ClipboardFormats.findByFile(file) ?: return@getSafeLocation

            val reader = format.getReader(FileInputStream(file))
            val clipboard = reader.use { it.read() }
            try {
                val bukkitWorld = BukkitAdapter.adapt(safeLocation.world)
                val editSession = WorldEdit.getInstance().editSessionFactory.getEditSession(bukkitWorld, -1)

                // Same one-block lift as in set.
                safeLocation.y = safeLocation.y + 1

                app.server.scheduler.runTask(app) {
                    // Only one drop exists at a time; one that came during the search stays.
                    if (activeAirDrop != null) return@runTask
                    // Touch the chunk so it is loaded before pasting
                    safeLocation.chunk.chunkKey
                    val operation = ClipboardHolder(clipboard)
                        .createPaste(editSession)
                        .to(BlockVector3.at(safeLocation.x, safeLocation.y, safeLocation.z))
                        .ignoreAirBlocks(true)
                        .build()
                    Operations.complete(operation)
                    editSession.flushSession()

                    val minimumPoint = LocationSearchProcessor.getMinimumPoint(safeLocation, clipboard)
                    val maximumPoint = LocationSearchProcessor.getMaximumPoint(safeLocation, clipboard)
                    val hologramId = UUID.randomUUID().toString()
                    val hologram = DHAPI.createHologram(hologramId, safeLocation.clone().add(hologramOffsetX, hologramOffsetY, hologramOffsetZ), false, listOf("Загрузка...", "Загрузка..."))
                    hologram.showAll()

                    val openingTime = airdrop.openingTime
                    // Unlike set, the bar colour here is fixed to green regardless of the type.
                    val bossBar = Bukkit.createBossBar("Загрузка...", BarColor.GREEN, BarStyle.SOLID)
                    val cuboid = Cuboid(safeLocation.world, minimumPoint.x.toInt(),
                        minimumPoint.y.toInt(), minimumPoint.z.toInt(), maximumPoint.x.toInt(),
                        maximumPoint.y.toInt(), maximumPoint.z.toInt())
                    val bossUUID = bossProcessor.spawnBoss(safeLocation.clone().subtract(2.0, 0.0,2.0), airdrop.boss).uniqueId

                    activeAirDrop = ActiveAirDrop(airdrop, bossUUID, openingTime, bossBar, safeLocation, cuboid, hologram.id)
                    app.server.onlinePlayers.forEach { p ->
                        activeAirDrop!!.bossBar.addPlayer(p)
                    }
                    sendAirDropSpawnMessage(airdrop, safeLocation)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @Subcommand("reload")
    fun reload(@NotNull player: Player) {
        // The file is reloaded first; updateAirDropsConfig then reports whether the drop
        // definitions parsed, and on false the player gets a red error pointing to the console.
        app.reloadConfig()
        if (app.updateAirDropsConfig()) player.sendMessage(message("messages.reloaded"))
        else player.sendMessage("§cОшибка в конфиге, подробности в консоли")
    }

    @Subcommand("setItem")
    fun setItem(@NotNull player: Player, @NotNull type: String, @NotNull itemId: String) {
        // An unknown type or an existing item id stops the command before anything is written.
        val airdrop = airDrops[type]
        if (airdrop == null) {
            player.sendMessage(message("messages.notFoundAirDropType"))
            return
        }
        if (itemIds.containsKey(itemId)) {
            player.sendMessage(message("messages.itemAlreadyExist").replace("%item%", itemId))
            return
        }
        // Stores the held item under items.<itemId> and appends the id to that type's dropsId list
        // in the config.
        app.config["items.$itemId"] = player.inventory.itemInMainHand
        app.config["airdrops.$type.dropsId"] = app.config.getStringList("airdrops.$type.dropsId").apply {
            add(itemId)
        }
        app.saveConfig()
        // itemIds is rebuilt from the saved section, so it always mirrors the items written to the
        // config.
        itemIds.clear()
        app.config.getConfigurationSection("items")?.let { section ->
            section.getKeys(true).forEach {
                // getKeys(true) also returns nested paths; keys that hold no item stack are
                // skipped.
                itemIds[it] = section.getItemStack(it) ?: return@forEach
            }
        }
        player.sendMessage("Сохранен!")
        player.sendMessage("§cНовый предмет будет выпадать из аирдропа после перезагрузки плагина/сервера")
    }

    @Subcommand("saveItem")
    fun saveItem(@NotNull player: Player, @NotNull itemId: String) {
        if (itemIds.containsKey(itemId)) {
            player.sendMessage(message("messages.itemAlreadyExist").replace("%item%", itemId))
            return
        }
        app.config["items.$itemId"] = player.inventory.itemInMainHand
        app.saveConfig()
        itemIds.clear()
        app.config.getConfigurationSection("items")?.let { section ->
            section.getKeys(true).forEach {
                itemIds[it] = section.getItemStack(it) ?: return@forEach
            }
        }
        player.sendMessage("Сохранен!")
    }
}

/**
 * Builds the spawn announcement from messages.airdropSpawn. Each line holding %reward% moves
 * rewardId to the next name in dropsNamed, falling back to a fixed text once names run out.
 * %rewardCounts% is the number of names after the ones shown, clamped at 0. For example, with 5
 * names and two reward lines before the count line, rewardId is 1, so 5 - 2 = 3. With 1 name and
 * three reward lines, 1 - 3 clamps to 0.
 */
fun sendAirDropSpawnMessage(type: AirDropData, location: Location) {
    val message = ArrayList<String>()
    var rewardId = -1
    for (line in app.config.getStringList("messages.airdropSpawn")) {
        if (line.contains("%reward%")) rewardId++
        message.add(
            line.replace("%named%", type.named)
                .replace("%reward%", type.dropsNamed.getOrElse(rewardId) { "Награда не найдена" })
                .replace(
                    "%rewardCounts%",
                    "${if (type.dropsNamed.size - (rewardId + 1) < 0) 0 else type.dropsNamed.size - (rewardId + 1) }"
                )
                .replace("%coordinates%", location.toChat())
        )
    }

    // Every online player gets every line, with & colour codes translated.
    app.server.onlinePlayers.forEach { player ->
        message.forEach { text -> player.sendMessage(ChatColor.translateAlternateColorCodes('&', text)) }
    }
}
