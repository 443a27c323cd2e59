package com.mitaro.obra.data

/**
 * Sets estado on every orden with this id. An unknown id changes nothing.
 */
internal class SetOrdenEstadoMap(private val id: String, private val estado: String) : (A7Data) -> A7Data {
    override fun invoke(it: A7Data) = it.copy(ordenes = it.ordenes.map { o -> if (o.id == id) o.copy(estado = estado) else o })
}
