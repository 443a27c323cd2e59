/*
 * Immutable serializable record keyed by id and linked through obraId; only id, obraId and
 * herramienta have no default.
 */
package com.mitaro.obra.data

import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be absent when decoding and then take the values written here.
 */
@Serializable
data class InventarioItem(
    val id: String,
    val obraId: String,
    val herramienta: String,
    val categoria: String = "",
    val cantidad: Int = 1,
    val und: String = "Und",
    val estado: String = "en obra",
    val responsableId: String = "",
    val fechaIngreso: String = "",
    val serial: String = "",
    val observaciones: String = ""
)
