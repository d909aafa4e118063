// Stand-in for WorldEdit's operations: each is done whole when completed. Not the real plug-in.
package com.sk89q.worldedit.function.operation

fun interface Operation {
    fun resume(): Operation?
}

object Operations {
    @JvmStatic
    fun complete(operation: Operation) {
        var next: Operation? = operation
        while (next != null) next = next.resume()
    }
}
