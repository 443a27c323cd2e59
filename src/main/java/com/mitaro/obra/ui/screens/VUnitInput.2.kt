package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

class VUnitInput(
    private val vUnit: MutableState<String>
) : (String) -> Unit {
    /**
     * Digits only, so the unit value is a whole non-negative number.
     */
    override fun invoke(it: String) {
        vUnit.value = it.filter(Char::isDigit)
    }
}
