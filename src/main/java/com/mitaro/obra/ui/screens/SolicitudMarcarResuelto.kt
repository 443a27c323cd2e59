/*
 * Zero-argument action that moves the captured solicitud to "resuelto" through Repo, by its id.
 */
package com.mitaro.obra.ui.screens

import com.mitaro.obra.data.Repo
import com.mitaro.obra.data.Solicitud

internal class SolicitudMarcarResuelto(private val s: Solicitud) : () -> Unit {
    override fun invoke() { Repo.setSolicitudEstado(s.id, "resuelto") }
}
