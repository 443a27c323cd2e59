/*
 * Sets estado on every riesgo sharing the given id, leaving the rest untouched.
 */
package com.mitaro.obra.data

internal class SetRiesgoEstadoMap(private val id: String, private val estado: String) : (A7Data) -> A7Data {
    override fun invoke(data: A7Data) = data.copy(riesgos = data.riesgos.map { r -> if (r.id == id) r.copy(estado = estado) else r })
}
