package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Stored as typed. It is not cleared after adding, so the unit repeats on following items.
 */
class UndInput(private val undState: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        undState.value = value
    }
}
