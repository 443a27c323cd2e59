package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Stores the picked item id in the shared form state.
 */
class GenerarTrasladoItemSelected(
    private val itemIdDelegate: MutableState<String>,
) : (String) -> Unit by {
    itemIdDelegate.value = it
}
