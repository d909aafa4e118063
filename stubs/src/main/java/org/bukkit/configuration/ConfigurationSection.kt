// Stand-in for the Paper API's YAML configuration, over snakeyaml. Items are kept as ItemStacks and
// saved as a map under "==: org.bukkit.inventory.ItemStack", as the host saves them.
package org.bukkit.configuration

import org.bukkit.Material
import org.bukkit.inventory.ItemStack
import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.Yaml
import java.io.File

class ConfigurationSection(private val map: MutableMap<String, Any?>) {

    fun get(path: String): Any? = path.split('.').fold(map as Any?) { node, key -> (node as? Map<*, *>)?.get(key) }

    @Suppress("UNCHECKED_CAST")
    operator fun set(path: String, value: Any?) {
        val keys = path.split('.')
        val parent = keys.dropLast(1).fold(map) { node, key -> node.getOrPut(key) { linkedMapOf<String, Any?>() } as MutableMap<String, Any?> }
        if (value == null) parent.remove(keys.last()) else parent[keys.last()] = value
    }

    fun getString(path: String): String? = get(path)?.toString()
    fun getInt(path: String) = (get(path) as? Number)?.toInt() ?: 0
    fun getLong(path: String, def: Long = 0) = (get(path) as? Number)?.toLong() ?: def
    fun getDouble(path: String) = (get(path) as? Number)?.toDouble() ?: 0.0
    fun getBoolean(path: String) = get(path) as? Boolean ?: false
    fun getStringList(path: String): MutableList<String> = (get(path) as? List<*>)?.mapTo(mutableListOf()) { it.toString() } ?: mutableListOf()
    fun getItemStack(path: String) = get(path) as? ItemStack

    @Suppress("UNCHECKED_CAST")
    fun getConfigurationSection(path: String) = (get(path) as? MutableMap<String, Any?>)?.let(::ConfigurationSection)

    fun getKeys(deep: Boolean): Set<String> = map.keys.flatMapTo(linkedSetOf()) { key ->
        listOf(key) + (if (deep) getConfigurationSection(key)?.getKeys(true)?.map { "$key.$it" } else null).orEmpty()
    }

    fun save(file: File) = file.writeText(Yaml(DumperOptions().apply { defaultFlowStyle = DumperOptions.FlowStyle.BLOCK }).dump(plain(map)))

    companion object {
        private const val ITEM = "org.bukkit.inventory.ItemStack"

        @Suppress("UNCHECKED_CAST")
        fun load(file: File) = ConfigurationSection(read(Yaml().load(file.readText())) as? MutableMap<String, Any?> ?: linkedMapOf())

        private fun read(node: Any?): Any? = when {
            // Only the type and amount of a saved item are read back; Bukkit's item deserializer
            // also restores other keys, such as its meta.
            node is Map<*, *> && node["=="] == ITEM ->
                ItemStack(Material.valueOf(node["type"].toString()), (node["amount"] as? Number)?.toInt() ?: 1)
            node is Map<*, *> -> node.entries.associateTo(linkedMapOf()) { it.key.toString() to read(it.value) }
            else -> node
        }

        private fun plain(node: Any?): Any? = when (node) {
            is ItemStack -> linkedMapOf("==" to ITEM, "type" to node.type.name, "amount" to node.amount)
            is Map<*, *> -> node.mapValues { plain(it.value) }
            else -> node
        }
    }
}
