package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Digits only, so the unit value is a whole non-negative number. A digit string longer than a Long can hold parses to 0 on add.
 */
class VUnitInput(private val vUnitState: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        vUnitState.value = value.filter { it.isDigit() }
    }
}
