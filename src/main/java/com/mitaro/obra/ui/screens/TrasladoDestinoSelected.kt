/*
 * Writes the selected destination into the shared destino state.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

class TrasladoDestinoSelected(
    private val destino: MutableState<String>,
) : (String) -> Unit by {
    destino.value = it
}
