/*
 * Sets estado on the orden whose id matches; an unknown id changes nothing.
 */
package com.mitaro.obra.data

internal class SetOrdenEstadoMap(private val id: String, private val estado: String) : (A7Data) -> A7Data {
    override fun invoke(data: A7Data) = data.copy(ordenes = data.ordenes.map { o -> if (o.id == id) o.copy(estado = estado) else o })
}
