// Stand-in for the Paper API's scheduler. The stand-in server runs every task on its own tick,
// asynchronous ones included, so that a run or a test goes the same way each time. As on the real
// server, an asynchronous task may not touch the world's blocks or chunks.
package org.bukkit.scheduler

import org.bukkit.plugin.Plugin

class BukkitTask(val taskId: Int, internal val task: Runnable, internal var nextRun: Long, internal val period: Long, internal val async: Boolean) {
    internal var cancelled = false
    fun cancel() { cancelled = true }
}

class BukkitScheduler {
    var currentTick = 0L
        private set
    internal var runningAsync = false
    private var lastId = 0
    val pendingTasks = mutableListOf<BukkitTask>()

    fun runTask(plugin: Plugin, task: Runnable) = runTaskLater(plugin, task, 0)
    fun runTaskAsynchronously(plugin: Plugin, task: Runnable) = schedule(task, 0, 0, true)
    fun runTaskLater(plugin: Plugin, task: Runnable, delay: Long) = schedule(task, delay, 0)
    fun runTaskTimer(plugin: Plugin, task: Runnable, delay: Long, period: Long) = schedule(task, delay, maxOf(period, 1))
    fun runTaskTimerAsynchronously(plugin: Plugin, task: Runnable, delay: Long, period: Long) = schedule(task, delay, maxOf(period, 1), true)
    fun cancelTask(taskId: Int) { pendingTasks.find { it.taskId == taskId }?.cancel() }

    private fun schedule(task: Runnable, delay: Long, period: Long, async: Boolean = false) =
        BukkitTask(++lastId, task, currentTick + maxOf(delay, 0), period, async).also { pendingTasks += it }

    /** One tick: every task that is due runs once, in the order it was scheduled. */
    fun tick() {
        currentTick++
        for (task in pendingTasks.toList()) {
            if (task.cancelled || task.nextRun > currentTick) continue
            try {
                runningAsync = task.async
                task.task.run()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                runningAsync = false
            }
            if (task.period > 0) task.nextRun = currentTick + task.period else task.cancel()
        }
        pendingTasks.removeIf { it.cancelled }
    }
}

abstract class BukkitRunnable : Runnable {
    private var task: BukkitTask? = null

    /**
     * Scheduling twice just replaces the task here; Bukkit throws IllegalStateException.
     */
    fun runTaskTimer(plugin: Plugin, delay: Long, period: Long) =
        plugin.server.scheduler.runTaskTimer(plugin, this, delay, period).also { task = it }

    fun runTaskTimerAsynchronously(plugin: Plugin, delay: Long, period: Long) =
        plugin.server.scheduler.runTaskTimerAsynchronously(plugin, this, delay, period).also { task = it }

    /**
     * Does nothing if never scheduled; Bukkit's cancel throws IllegalStateException then.
     */
    fun cancel() { task?.cancel() }
}
