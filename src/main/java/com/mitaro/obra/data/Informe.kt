package com.mitaro.obra.data

import kotlinx.serialization.Serializable

/**
 * Informe de obra.
 */
@Serializable
data class Informe(
    val id: String,
    val obraId: String,
    val numero: String,
    val fecha: String,
    val desde: String = "",
    val hasta: String = "",
    val avanceFisico: Int = 0,
    val estado: String = "borrador",
    val introduccion: String = "",
    val descripcion: String = "",
    val administrativas: List<String> = emptyList(),
    val fachadas: List<FachadaTec> = emptyList(),
    val fotos: List<Foto> = emptyList(),
    val autorId: String = "",
)
