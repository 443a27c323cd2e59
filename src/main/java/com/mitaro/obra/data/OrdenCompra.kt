/*
 * Defines an immutable, serializable record of one OrdenCompra, holding text fields, an iva
 * integer, an estado string and lists of EtapaOC and OCItem.
 */
package com.mitaro.obra.data

import kotlinx.serialization.Serializable

/**
 * Only id, obraId, numero, codigo and fecha are required; omitted fields default to iva 19, estado
 * "pendiente", empty strings and empty lists.
 */
@Serializable
data class OrdenCompra(
    val id: String,
    val obraId: String,
    val numero: String,
    val codigo: String,
    val fecha: String,
    val solicita: String = "",
    val cargo: String = "",
    val proyecto: String = "",
    val dirEntrega: String = "",
    val proveedor: String = "",
    val formaPago: String = "",
    val iva: Int = 19,
    val estado: String = "pendiente",
    val observaciones: String = "",
    val historial: List<EtapaOC> = emptyList(),
    val items: List<OCItem> = emptyList()
)
