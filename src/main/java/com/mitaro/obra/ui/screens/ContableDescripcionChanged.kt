/*
 * Callable that copies each new description text into descripcionState, replacing its previous
 * value.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

private class ContableDescripcionChanged(
    private val descripcionState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) { descripcionState.value = value }
}
