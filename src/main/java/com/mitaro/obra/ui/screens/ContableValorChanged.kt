/*
 * Keeps only the digit characters before storing, so "-12a3" becomes "123" and no sign survives.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

internal class ContableValorChanged(
    private val valorState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) { valorState.value = value.filter(Char::isDigit) }
}
