// Stand-in for WorldEdit's Clipboard: blocks read from a schematic, by their place. Not the real plug-in.
package com.sk89q.worldedit.extent.clipboard

import com.sk89q.worldedit.math.BlockVector3
import com.sk89q.worldedit.regions.Region
import org.bukkit.Material

class Clipboard(val region: Region, val origin: BlockVector3, val blocks: Map<BlockVector3, Material>)
