/*
 * Stores only the digits of what is typed, so input "7 %" becomes "7".
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

class AiuImprevInput(private val aiuImprevState: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        aiuImprevState.value = value.filter { it.isDigit() }
    }
}
