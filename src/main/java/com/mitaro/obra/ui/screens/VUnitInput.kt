package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Whole numbers only. A digit string longer than a Long can hold parses to 0 on add.
 */
class VUnitInput(private val vUnitState: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        vUnitState.value = value.filter { it.isDigit() }
    }
}
