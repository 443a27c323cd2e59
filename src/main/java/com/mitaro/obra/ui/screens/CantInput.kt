/*
 * Keeps digits and dots only, so "2,5 m" becomes "25", since the decimal comma is dropped rather
 * than converted.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

class CantInput(private val cantState: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        cantState.value = value.filter { it.isDigit() || it == '.' }
    }
}
