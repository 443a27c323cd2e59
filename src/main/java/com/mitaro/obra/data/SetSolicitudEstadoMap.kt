/*
 * Changes estado on the solicitud with the given id; other solicitudes keep theirs.
 */
package com.mitaro.obra.data

internal class SetSolicitudEstadoMap(private val id: String, private val estado: String) : (A7Data) -> A7Data {
    override fun invoke(data: A7Data) = data.copy(solicitudes = data.solicitudes.map { s -> if (s.id == id) s.copy(estado = estado) else s })
}
