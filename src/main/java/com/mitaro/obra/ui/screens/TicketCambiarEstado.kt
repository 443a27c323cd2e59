package com.mitaro.obra.ui.screens

import com.mitaro.obra.data.Repo
import com.mitaro.obra.data.Ticket

internal class TicketCambiarEstado(private val t: Ticket) : (String) -> Unit {
    override fun invoke(nuevo: String) {
        // El cambio de estado pasa por Repo, que envía el ticket a la capa de sync.
        Repo.setTicketEstado(t, nuevo)
    }
}
