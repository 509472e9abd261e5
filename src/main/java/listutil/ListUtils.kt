package listutil

/** The position of [item] in [list], -1 when it is not there. */
fun <T> positionOf(list: List<T>, item: T): Int = list.indexOf(item)
