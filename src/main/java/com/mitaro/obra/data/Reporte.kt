package com.mitaro.obra.data

import kotlinx.serialization.Serializable

/** Reporte de obra. */
@Serializable
data class Reporte(
    val id: String,
    val obraId: String,
    val fecha: String,
    val autorId: String,
    val clima: String = "",
    val personal: Int = 0,
    val actividades: String = "",
    val observaciones: String = "",
    val fotos: List<Foto> = emptyList()
)
