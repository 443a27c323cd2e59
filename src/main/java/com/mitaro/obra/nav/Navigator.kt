package com.mitaro.obra.nav

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Pila de rutas en memoria: select() reemplaza la rama; go() apila sobre ella.
 */
class Navigator(start: String) {
    var stack by mutableStateOf(listOf(start)); private set
    val current: String get() = stack.last()
    fun go(route: String) { stack = stack + route }           // push
    fun select(route: String) { stack = listOf(route) }       // cambio de rama
    /**
     * Never pops the last entry, so stack is never empty and current cannot throw. Returns false
     * at the root.
     */
    fun back(): Boolean = if (stack.size > 1) { stack = stack.dropLast(1); true } else false
}
