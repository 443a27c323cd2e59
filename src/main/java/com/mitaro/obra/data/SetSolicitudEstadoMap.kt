package com.mitaro.obra.data

/**
 * Sets estado on every solicitud with this id. An unknown id changes nothing.
 */
internal class SetSolicitudEstadoMap(private val id: String, private val estado: String) : (A7Data) -> A7Data {
    override fun invoke(it: A7Data) = it.copy(solicitudes = it.solicitudes.map { s -> if (s.id == id) s.copy(estado = estado) else s })
}
