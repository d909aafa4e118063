// Stand-in for WorldEdit's world: the Paper world it was adapted from. Not the real plug-in.
package com.sk89q.worldedit.world

class World(val bukkit: org.bukkit.World)
