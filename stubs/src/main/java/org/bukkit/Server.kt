// Stand-in for the Paper server (org.bukkit.Server): one flat world with its players, entities and
// boss bars, the scheduler, plug-ins loaded by their plugin.yml, and the lines typed at its console
// (README). A plain stand-in that lets the plug-in's code run, not a rebuilt server.
package org.bukkit

import eu.decentsoftware.holograms.api.DHAPI
import org.bukkit.boss.BossBar
import org.bukkit.command.CommandSender
import org.bukkit.command.ConsoleCommandSender
import org.bukkit.entity.Entity
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.event.entity.EntityDeathEvent
import org.bukkit.event.player.PlayerCommandPreprocessEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.PluginManager
import org.bukkit.plugin.java.JavaPlugin
import org.bukkit.scheduler.BukkitScheduler
import org.yaml.snakeyaml.Yaml
import java.io.File
import java.util.UUID

class Server(private val root: File) {
    val world = World("world")
    val onlinePlayers: Collection<Player> get() = world.entities.filterIsInstance<Player>()
    val scheduler = BukkitScheduler()
    val pluginManager = PluginManager()
    val consoleSender: CommandSender = ConsoleCommandSender
    val commands = mutableMapOf<String, (CommandSender, List<String>) -> Unit>()
    val bossBars = mutableListOf<BossBar>()
    val output = mutableListOf<String>()
    private val plugins = mutableListOf<JavaPlugin>()

    init {
        Bukkit.server = this
        // Only the console can op players here, whereas on Paper an operator may run /op too.
        commands["op"] = { sender, args ->
            if (sender === consoleSender) onlinePlayers.filter { it.name in args }.forEach { it.isOp = true; log("${it.name} is op") }
        }
    }

    /** Everything the console shows: chat, bar titles, commands run, the plug-ins' logs. */
    fun log(line: String) {
        println(line)
        output += line
    }

    fun getWorld(name: String): World? = world.takeIf { it.name == name }
    fun getEntity(uuid: UUID): Entity? = world.entities.find { it.uniqueId == uuid }

    fun dispatchCommand(sender: CommandSender, commandLine: String): Boolean {
        if (sender === consoleSender) log("[console runs] /$commandLine")
        val words = commandLine.trim().split(Regex("\\s+"))
        val command = commands[words[0].lowercase()] ?: run {
            sender.sendMessage("Unknown command: ${words[0]}")
            return false
        }
        command(sender, words.drop(1))
        return true
    }

    /** Loads the plug-in that the class loader's plugin.yml names, then enables it. */
    fun load(loader: ClassLoader): JavaPlugin {
        val description = loader.getResourceAsStream("plugin.yml")!!.use { Yaml().load<Map<String, Any>>(it) }
        val plugin = loader.loadClass(description["main"].toString()).getDeclaredConstructor().newInstance() as JavaPlugin
        plugin.name = description["name"].toString()
        plugin.dataFolder = File(root, "plugins/${plugin.name}")
        plugin.classLoader = loader
        plugins += plugin
        // onEnable runs at once; Paper calls a plug-in's onLoad before enabling it, which never
        // happens here.
        plugin.onEnable()
        log("Enabled ${plugin.name} ${description["version"]}")
        return plugin
    }

    fun tick() = scheduler.tick()

    fun stop() {
        plugins.forEach { it.onDisable() }
        plugins.clear()
        scheduler.pendingTasks.forEach { it.cancel() }
    }

    fun join(name: String) = Player(name, Location(world, 0.5, 64.0, 0.5)).also {
        world.entities += it
        log("$name joined")
        pluginManager.callEvent(PlayerJoinEvent(it))
    }

    /** One line typed at the console. */
    fun console(line: String) {
        val words = line.trim().split(Regex("\\s+"))
        val player = onlinePlayers.find { it.name == words[0] }
        fun number(i: Int) = words[i].toDouble()
        when {
            words[0] == "join" -> join(words[1])
            words[0] == "look" -> look()
            player == null -> dispatchCommand(consoleSender, line.trim().removePrefix("/"))
            words[1].startsWith("/") -> command(player, line.trim().substringAfter(' '))
            words[1] == "hit" -> hit(player, number(2))
            words[1] == "tp" -> player.teleport(Location(world, number(2), number(3), number(4)))
            words[1] == "hold" -> player.inventory.itemInMainHand =
                ItemStack(Material.valueOf(words[2].uppercase()), words.getOrNull(3)?.toInt() ?: 1)
            words[1] == "click" -> {
                val event = PlayerInteractEvent(player, world.getBlockAt(number(2).toInt(), number(3).toInt(), number(4).toInt()))
                pluginManager.callEvent(event)
                log("${player.name} clicks ${words.drop(2).joinToString(" ")}: ${if (event.isCancelled) "cancelled" else "allowed"}")
            }
            else -> log("Unknown line: $line")
        }
    }

    private fun command(player: Player, message: String) {
        val event = PlayerCommandPreprocessEvent(player, message)
        pluginManager.callEvent(event)
        // The original text is dispatched, so a message a listener changes on the event is ignored
        // here, unlike Paper, which runs the event's message.
        if (event.isCancelled) log("${player.name}: $message cancelled") else dispatchCommand(player, message.substring(1))
    }

    private fun hit(player: Player, damage: Double) {
        val target = world.entities.filterIsInstance<LivingEntity>().filter { it !== player }
            .minByOrNull { it.location.distance(player.location) } ?: return log("Nothing to hit")
        val event = EntityDamageEvent(target, damage)
        pluginManager.callEvent(event)
        if (event.isCancelled) return
        target.health = maxOf(target.health - damage, 0.0)
        log("${player.name} hits $target")
        if (target.health > 0) return
        target.killer = player
        pluginManager.callEvent(EntityDeathEvent(target))
        target.remove()
    }

    private fun look() {
        world.entities.forEach { log("entity $it") }
        bossBars.filter { it.players.isNotEmpty() }.forEach { bar -> log("bar ${bar.color} '${bar.title}' to ${bar.players.map { it.name }}") }
        DHAPI.holograms.values.forEach { log("hologram $it") }
        world.changed.forEach { (at, type) -> log("block ${at.first} ${at.second} ${at.third} $type") }
    }
}
