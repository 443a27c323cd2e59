/*
 * Zero-argument action that moves the captured solicitud to "en_proceso" through Repo, by its id.
 */
package com.mitaro.obra.ui.screens

import com.mitaro.obra.data.Repo
import com.mitaro.obra.data.Solicitud

internal class SolicitudMarcarEnProceso(private val s: Solicitud) : () -> Unit {
    override fun invoke() { Repo.setSolicitudEstado(s.id, "en_proceso") }
}
