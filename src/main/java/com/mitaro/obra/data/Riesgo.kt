/*
 * Serializable risk record tied to a work site by obraId; the defaults let decoding succeed when
 * optional fields are absent, opening a record at probabilidad 1, severidad 1 and estado
 * "abierto".
 */
package com.mitaro.obra.data

import kotlinx.serialization.Serializable

@Serializable
data class Riesgo(
    val id: String,
    val obraId: String,
    val fecha: String,
    val descripcion: String,
    val ubicacion: String = "",
    val probabilidad: Int = 1,
    val severidad: Int = 1,
    val medidaControl: String = "",
    val responsableId: String = "",
    val estado: String = "abierto",
    val fotos: List<Foto> = emptyList(),
)
