// Stand-in for WorldEdit's Region: a box between two corners, both included. Not the real plug-in.
package com.sk89q.worldedit.regions

import com.sk89q.worldedit.math.BlockVector3

class Region(val minimumPoint: BlockVector3, val maximumPoint: BlockVector3)
