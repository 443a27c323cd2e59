package com.mitaro.obra.data

import kotlinx.serialization.Serializable

/**
 * Reporte SST de una obra.
 */
@Serializable
data class SstReporte(
    val id: String,
    val obraId: String,
    val fecha: String,
    val autorId: String,
    val tipo: String = "fotos",
    val descripcion: String = "",
    val fotos: List<Foto> = emptyList()
)
