/*
 * Callable that writes each incoming date string into fechaState unchanged, with no parsing.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

private class ContableFechaChanged(
    private val fechaState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) { fechaState.value = value }
}
