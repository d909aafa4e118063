// The stand-in server's console (README): loads every jar in plugins/ by its plugin.yml and enables
// it, then runs 20 ticks a second and reads lines from standard input until `stop`.
package standin

import org.bukkit.Server
import java.io.File
import java.net.URLClassLoader
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread

fun main() {
    val server = Server(File("."))
    File("plugins").listFiles { file -> file.name.endsWith(".jar") }?.sorted()?.forEach {
        server.load(URLClassLoader(arrayOf(it.toURI().toURL()), Server::class.java.classLoader))
    }
    val lines = LinkedBlockingQueue<String>()
    thread(isDaemon = true) {
        generateSequence(::readLine).forEach(lines::put)
        lines.put("stop")
    }
    while (true) {
        while (lines.isNotEmpty()) {
            val line = lines.take()
            if (line.trim() == "stop") return server.stop()
            if (line.isNotBlank()) runCatching { server.console(line) }.onFailure { it.printStackTrace() }
        }
        server.tick()
        Thread.sleep(50)
    }
}
