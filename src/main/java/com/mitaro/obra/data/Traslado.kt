/*
 * Immutable serializable record of moving cantidad of herramienta from obraOrigenId to
 * obraDestinoId, with estado defaulting to "en_ruta".
 */
package com.mitaro.obra.data

import kotlinx.serialization.Serializable

/**
 * When decoding, only id, herramienta and both obra ids are required; other missing properties
 * take their defaults.
 */
@Serializable
data class Traslado(
    val id: String,
    val inventarioId: String = "",
    val herramienta: String,
    val obraOrigenId: String,
    val obraDestinoId: String,
    val cantidad: Int = 1,
    val fecha: String = "",
    val responsableId: String = "",
    val autorizaId: String = "",
    val estado: String = "en_ruta",
    val observaciones: String = "",
)
