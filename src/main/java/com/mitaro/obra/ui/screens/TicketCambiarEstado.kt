package com.mitaro.obra.ui.screens

import com.mitaro.obra.data.Repo
import com.mitaro.obra.data.Ticket

internal class TicketCambiarEstado(private val t: Ticket) : (String) -> Unit {
    override fun invoke(nuevo: String) {
        // The state change goes through Repo.update as a transform of A7Data.
        Repo.update(TicketActualizarEstado(t, nuevo))
    }
}
