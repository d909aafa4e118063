// Stand-in for ACF's command annotations. Not the real library.
package co.aikar.commands.annotation

annotation class CommandAlias(val value: String)
annotation class CommandPermission(val value: String)
annotation class Subcommand(val value: String)
annotation class Default
