/*
 * Defines a serializable request record that links a client, an optional work and its photos.
 */
package com.mitaro.obra.data

import kotlinx.serialization.Serializable

/**
 * Fields with default values may be missing from the serialized input and then take those
 * defaults.
 */
@Serializable
data class Solicitud(
    val id: String,
    val clienteId: String,
    val obraId: String? = null,
    val asunto: String,
    val descripcion: String = "",
    val direccion: String = "",
    val estado: String = "nuevo",
    val fecha: String = "",
    val fotos: List<Foto> = emptyList()
)
