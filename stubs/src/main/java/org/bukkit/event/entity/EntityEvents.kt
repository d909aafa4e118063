// Stand-in for the Paper API's entity events. Not the real API.
package org.bukkit.event.entity

import org.bukkit.entity.Entity
import org.bukkit.entity.LivingEntity
import org.bukkit.event.Cancellable
import org.bukkit.event.Event

class EntityCombustEvent(val entity: Entity, val duration: Int) : Event(), Cancellable {
    override var isCancelled = false
}

/**
 * Damage is fixed here; Bukkit's event lets handlers change it.
 */
class EntityDamageEvent(val entity: Entity, val damage: Double) : Event(), Cancellable {
    override var isCancelled = false
}

class EntityDeathEvent(val entity: LivingEntity) : Event()
