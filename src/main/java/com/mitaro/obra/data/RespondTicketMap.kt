/*
 * Appends a reply to the matching ticket and sets its estado in one step; other tickets pass
 * through unchanged.
 */
package com.mitaro.obra.data

internal class RespondTicketMap(private val id: String, private val resp: Respuesta, private val estado: String) : (A7Data) -> A7Data {
    override fun invoke(data: A7Data) = data.copy(tickets = data.tickets.map { t ->
        if (t.id == id) t.copy(
            estado = estado,
            respuestas = t.respuestas + resp,
        ) else t
    })
}
