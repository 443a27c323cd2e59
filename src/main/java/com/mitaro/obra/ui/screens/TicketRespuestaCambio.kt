/*
 * Change handler that copies each new value typed into the shared respuesta state.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

internal class TicketRespuestaCambio(
    private val respuesta: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        respuesta.value = value
    }
}
