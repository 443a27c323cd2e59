/*
 * Sends the reply text held in respuesta through Repo, sets the ticket to "en_proceso" and then
 * clears the input field.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

import com.mitaro.obra.data.Repo
import com.mitaro.obra.data.Respuesta
import com.mitaro.obra.data.Ticket
import com.mitaro.obra.ui.hoy

internal class TicketEnviarRespuesta(
    private val t: Ticket,
    private val respuesta: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Empty or whitespace-only text sends nothing and leaves the field as it is.
        if (respuesta.value.isNotBlank()) {
            // The author id falls back to "USR-001" when no user is set.
            Repo.respondTicket(
                t.id,
                Respuesta(Repo.user?.id ?: "USR-001", respuesta.value, hoy()),
                "en_proceso",
            )
            respuesta.value = ""
        }
    }
}
