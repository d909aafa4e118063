/*
 * Exception signalling a failure to read the config, carrying the given message.
 */
package me.lanrorex.airdrop.exception

class ConfigUpdateException(override val message: String) : Exception("Ошибка чтения конфига: $message")
