/*
 * Holds one record as an immutable value that kotlinx.serialization can encode and decode.
 */
package com.mitaro.obra.data

import kotlinx.serialization.Serializable

/**
 * When decoding, every property without a default must be present, while defaulted ones may be
 * missing; clienteId is the only nullable property.
 */
@Serializable
data class Obra(
    val id: String,
    val nombre: String,
    val codigo: String,
    val tipo: String,
    val contratante: String,
    val contratista: String = "Constructora Ejemplo Ltda.",
    val ubicacion: String = "",
    val ciudad: String = "Bucaramanga",
    val estado: String,
    val avanceFisico: Int,
    val fechaInicio: String,
    val fechaEntrega: String,
    val valorContrato: Long,
    val objeto: String = "",
    val descripcion: String = "",
    val actividades: List<String> = emptyList(),
    val directorId: String = "USR-002",
    val residenteId: String = "USR-003",
    val sisoId: String = "USR-004",
    val clienteId: String? = null
)
