// Stand-in for the Paper API's entities: each lives in the stand-in world's list. Not the real API.
package org.bukkit.entity

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.TextComponent
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.attribute.Attribute
import org.bukkit.attribute.AttributeInstance
import org.bukkit.command.CommandSender
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.PlayerInventory
import org.bukkit.potion.PotionEffect
import org.bukkit.util.Vector
import java.util.UUID

enum class EntityType { PLAYER, ITEM, ZOMBIE, SKELETON, SPIDER, WITHER_SKELETON, VEX }

open class Entity(val type: EntityType, location: Location) {
    val uniqueId: UUID = UUID.randomUUID()
    private var place = location.clone()
    private var nameComponent: Component? = null
    val location: Location get() = place.clone()
    var isCustomNameVisible = false
    var isGlowing = false
    var fireTicks = 0
    var velocity = Vector(0.0, 0.0, 0.0)

    fun customName(name: Component?) { nameComponent = name }
    fun customName() = nameComponent
    fun teleport(location: Location): Boolean { place = location.clone(); return true }
    fun remove() { place.world.entities.remove(this) }

    override fun toString() = "$type${nameComponent?.let { " '${(it as TextComponent).content()}'" } ?: ""}" +
        " at ${"%.1f %.1f %.1f".format(place.x, place.y, place.z)}${if (isGlowing) " glowing" else ""}"
}

open class LivingEntity(type: EntityType, location: Location) : Entity(type, location) {
    private val attributes = mapOf(
        Attribute.GENERIC_MAX_HEALTH to AttributeInstance(20.0),
        Attribute.GENERIC_ATTACK_DAMAGE to AttributeInstance(2.0)
    )
    /**
     * Health is not checked against zero or the max-health attribute here, whereas Bukkit throws
     * IllegalArgumentException for a value outside that range.
     */
    var health = 20.0
    var removeWhenFarAway = true
    var killer: Player? = null
    val activePotionEffects = mutableListOf<PotionEffect>()

    fun getAttribute(attribute: Attribute): AttributeInstance? = attributes[attribute]
    fun addPotionEffect(effect: PotionEffect): Boolean = activePotionEffects.add(effect)

    override fun toString() = "${super.toString()} health $health"
}

class Player(override val name: String, location: Location) : LivingEntity(EntityType.PLAYER, location), CommandSender {
    val inventory = PlayerInventory()
    var isOp = false
    val messages = mutableListOf<String>()

    override fun sendMessage(message: String) {
        messages += message
        Bukkit.server.log("[$name] $message")
    }

    /**
     * Only the op flag decides a permission here, whereas Bukkit also consults permission
     * attachments and permission defaults.
     */
    override fun hasPermission(permission: String) = isOp

    override fun toString() = "$name ${super.toString()} effects $activePotionEffects fire $fireTicks" +
        " holds ${inventory.itemInMainHand}"
}

class Item(location: Location, val itemStack: ItemStack) : Entity(EntityType.ITEM, location) {
    override fun toString() = "${super.toString()} $itemStack"
}
