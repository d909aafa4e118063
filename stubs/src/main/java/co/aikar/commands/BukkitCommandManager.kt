// Stand-in for ACF (Annotation Command Framework): registers a BaseCommand's annotated methods as
// one command of the stand-in server. Not the real library.
package co.aikar.commands

import co.aikar.commands.annotation.CommandAlias
import co.aikar.commands.annotation.CommandPermission
import co.aikar.commands.annotation.Default
import co.aikar.commands.annotation.Subcommand
import org.bukkit.entity.Player
import org.bukkit.plugin.Plugin
import java.lang.reflect.InvocationTargetException

open class BaseCommand

class BukkitCommandManager(private val plugin: Plugin) {

    /**
     * The first word picks the @Subcommand (in any case), else the @Default method gets all the
     * words. A Player parameter takes the sender, each String parameter the next word.
     */
    fun registerCommand(command: BaseCommand) {
        val type = command.javaClass
        val alias = type.getAnnotation(CommandAlias::class.java).value
        val permission = type.getAnnotation(CommandPermission::class.java)?.value
        plugin.server.commands[alias] = handler@{ sender, words ->
            if (permission != null && !sender.hasPermission(permission)) {
                return@handler sender.sendMessage("You lack the permission $permission")
            }
            // The whole @Subcommand value is matched against one word, so unlike ACF,
            // pipe-separated aliases never match.
            val sub = words.firstOrNull()?.let { word -> type.methods.find { it.getAnnotation(Subcommand::class.java)?.value.equals(word, true) } }
            val method = sub ?: type.methods.first { it.isAnnotationPresent(Default::class.java) }
            val args = if (sub != null) words.drop(1) else words
            val strings = method.parameters.filter { it.type == String::class.java }
            if (args.size < strings.size) {
                val usage = listOfNotNull(alias, sub?.getAnnotation(Subcommand::class.java)?.value) + strings.map { "<${it.name}>" }
                return@handler sender.sendMessage("Usage: /${usage.joinToString(" ")}")
            }
            var next = 0
            val values = method.parameters.map { if (it.type == String::class.java) args[next++] else sender }
            if (method.parameters.any { it.type == Player::class.java } && sender !is Player) {
                return@handler sender.sendMessage("Only a player can run this command")
            }
            try {
                method.invoke(command, *values.toTypedArray())
            } catch (e: InvocationTargetException) {
                e.targetException.printStackTrace()
            }
        }
    }
}
