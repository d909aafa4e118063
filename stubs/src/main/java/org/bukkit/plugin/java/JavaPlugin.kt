// Stand-in for the Paper API's JavaPlugin: its data folder, logger and config.yml. Not the real API.
package org.bukkit.plugin.java

import org.bukkit.Bukkit
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.plugin.Plugin
import java.io.File
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

abstract class JavaPlugin : Plugin {
    lateinit var name: String
    lateinit var dataFolder: File
    lateinit var classLoader: ClassLoader
    override val server get() = Bukkit.server
    private var loaded: ConfigurationSection? = null
    private val configFile get() = File(dataFolder, "config.yml")

    val logger: Logger by lazy {
        val plugin = name
        Logger.getAnonymousLogger().apply {
            useParentHandlers = false
            addHandler(object : Handler() {
                override fun publish(record: LogRecord) = server.log("[${record.level}] [$plugin] ${record.message}")
                override fun flush() {}
                override fun close() {}
            })
        }
    }

    val config: ConfigurationSection
        get() = loaded ?: ConfigurationSection.load(configFile).also { loaded = it }

    open fun onEnable() {}
    open fun onDisable() {}

    fun saveDefaultConfig() {
        if (configFile.exists()) return
        dataFolder.mkdirs()
        classLoader.getResourceAsStream("config.yml")!!.use { input -> configFile.outputStream().use { input.copyTo(it) } }
    }

    fun saveConfig() = config.save(configFile)

    /**
     * Unlike Bukkit, no defaults from the jar's config.yml are attached, so a key the file lacks
     * reads as the getter's fallback value.
     */
    fun reloadConfig() { loaded = ConfigurationSection.load(configFile) }
}
