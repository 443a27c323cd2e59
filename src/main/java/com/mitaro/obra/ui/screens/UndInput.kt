package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Stored as typed (free text). AddItemAction does not clear it, so the unit repeats on following
 * items; AddOCItemAction resets it to "Und" after each add.
 */
class UndInput(private val undState: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        undState.value = value
    }
}
