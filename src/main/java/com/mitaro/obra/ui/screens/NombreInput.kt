/*
 * Text-change callback that stores the typed name exactly as entered, spaces included.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

class NombreInput(
    private val nombre: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        nombre.value = value
    }
}
