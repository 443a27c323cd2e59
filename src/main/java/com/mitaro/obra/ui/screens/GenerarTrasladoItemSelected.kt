/*
 * Writes the chosen item id into the shared itemId state.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

class GenerarTrasladoItemSelected(
    private val itemId: MutableState<String>,
) : (String) -> Unit by {
    itemId.value = it
}
