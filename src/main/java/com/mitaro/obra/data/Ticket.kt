/*
 * Holds one ticket as an immutable serializable record; omitted fields default to empty text,
 * "media" priority, "abierto" status, no linked obraId and no replies.
 */
package com.mitaro.obra.data

import kotlinx.serialization.Serializable

/**
 * With a default Json configuration, kotlinx.serialization can decode input that lacks the
 * defaulted fields.
 */
@Serializable
data class Ticket(
    val id: String,
    val tipo: String,
    val obraId: String? = null,
    val clienteId: String = "",
    val asunto: String,
    val descripcion: String = "",
    val prioridad: String = "media",
    val estado: String = "abierto",
    val creadoPor: String = "",
    val asignadoA: String = "",
    val fecha: String = "",
    val respuestas: List<Respuesta> = emptyList()
)
