// Stand-in for the Paper API's scheduler. The stand-in server runs every task on its own tick,
// asynchronous ones included, so that a run or a test goes the same way each time.
package org.bukkit.scheduler

import org.bukkit.plugin.Plugin

class BukkitTask(val taskId: Int, internal val task: Runnable, internal var nextRun: Long, internal val period: Long) {
    internal var cancelled = false
    fun cancel() { cancelled = true }
}

class BukkitScheduler {
    var currentTick = 0L
        private set
    private var lastId = 0
    val pendingTasks = mutableListOf<BukkitTask>()

    fun runTask(plugin: Plugin, task: Runnable) = runTaskLater(plugin, task, 0)
    fun runTaskAsynchronously(plugin: Plugin, task: Runnable) = runTaskLater(plugin, task, 0)
    fun runTaskLater(plugin: Plugin, task: Runnable, delay: Long) = schedule(task, delay, 0)
    fun runTaskTimer(plugin: Plugin, task: Runnable, delay: Long, period: Long) = schedule(task, delay, maxOf(period, 1))
    fun runTaskTimerAsynchronously(plugin: Plugin, task: Runnable, delay: Long, period: Long) = runTaskTimer(plugin, task, delay, period)
    fun cancelTask(taskId: Int) { pendingTasks.find { it.taskId == taskId }?.cancel() }

    private fun schedule(task: Runnable, delay: Long, period: Long) =
        BukkitTask(++lastId, task, currentTick + maxOf(delay, 0), period).also { pendingTasks += it }

    /** One tick: every task that is due runs once, in the order it was scheduled. */
    fun tick() {
        currentTick++
        for (task in pendingTasks.toList()) {
            if (task.cancelled || task.nextRun > currentTick) continue
            try {
                task.task.run()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (task.period > 0) task.nextRun = currentTick + task.period else task.cancel()
        }
        pendingTasks.removeIf { it.cancelled }
    }
}

abstract class BukkitRunnable : Runnable {
    private var task: BukkitTask? = null

    fun runTaskTimer(plugin: Plugin, delay: Long, period: Long) =
        plugin.server.scheduler.runTaskTimer(plugin, this, delay, period).also { task = it }

    fun runTaskTimerAsynchronously(plugin: Plugin, delay: Long, period: Long) = runTaskTimer(plugin, delay, period)

    fun cancel() { task?.cancel() }
}
