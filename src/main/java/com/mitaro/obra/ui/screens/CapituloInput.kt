/*
 * Stores the typed text unchanged; AddItemAction never clears it, so it carries over to later
 * items.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

class CapituloInput(private val capituloState: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        capituloState.value = value
    }
}
