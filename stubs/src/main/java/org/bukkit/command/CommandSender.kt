// Stand-in for the Paper API's command senders: players and the console. Not the real API.
package org.bukkit.command

import org.bukkit.Bukkit

interface CommandSender {
    val name: String
    fun sendMessage(message: String)
    fun hasPermission(permission: String): Boolean
}

object ConsoleCommandSender : CommandSender {
    override val name = "CONSOLE"
    override fun sendMessage(message: String) = Bukkit.server.log("[console] $message")
    override fun hasPermission(permission: String) = true
}
