/*
 * Keeps only digit characters of the typed text, so "1.500,00" is stored as "150000".
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

class MontoInput(
    private val monto: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        monto.value = value.filter(Char::isDigit)
    }
}
