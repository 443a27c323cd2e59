/*
 * Filters typed text down to digits before storing it; "1O" (letter O) becomes "1".
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

class AiuUtilidadInput(private val aiuUtilidadState: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        aiuUtilidadState.value = value.filter { it.isDigit() }
    }
}
