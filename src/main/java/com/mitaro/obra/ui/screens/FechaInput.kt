/*
 * Text-change callback that stores the typed date text unchanged, with no format check.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

class FechaInput(
    private val fecha: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        fecha.value = value
    }
}
