// Stand-in for the Paper API's plug-in types: Plugin and the listeners' registry. Not the real API.
package org.bukkit.plugin

import org.bukkit.Server
import org.bukkit.event.Event
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import java.lang.reflect.Method

interface Plugin {
    val server: Server
}

class PluginManager {
    val handlers = mutableListOf<Pair<Listener, Method>>()

    fun registerEvents(listener: Listener, plugin: Plugin) {
        listener.javaClass.methods.filter { it.isAnnotationPresent(EventHandler::class.java) && it.parameterCount == 1 }
            .forEach { handlers += listener to it }
    }

    /**
     * No priorities here: every matching handler runs in registration order.
     */
    fun callEvent(event: Event) {
        handlers.filter { it.second.parameterTypes[0].isInstance(event) }.forEach { (listener, method) -> method.invoke(listener, event) }
    }
}
