/*
 * Pure A7Data transform that sets estado to nuevo on the ticket whose id matches t's id and keeps
 * the others unchanged.
 */
package com.mitaro.obra.ui.screens

import com.mitaro.obra.data.A7Data
import com.mitaro.obra.data.Ticket

internal class TicketActualizarEstado(
    private val t: Ticket,
    private val nuevo: String,
) : (A7Data) -> A7Data {
    /**
     * If no id matches, the result is an equal copy.
     */
    override fun invoke(data: A7Data): A7Data =
        data.copy(tickets = data.tickets.map { x -> if (x.id == t.id) x.copy(estado = nuevo) else x })
}
