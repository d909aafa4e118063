// Stand-in for the Paper API's events: handlers are the listeners' methods marked @EventHandler.
package org.bukkit.event

abstract class Event

interface Cancellable {
    var isCancelled: Boolean
}

/**
 * No priority or ignoreCancelled here, unlike Bukkit's annotation.
 */
annotation class EventHandler

interface Listener
