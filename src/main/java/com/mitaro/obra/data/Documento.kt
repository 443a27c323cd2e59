package com.mitaro.obra.data

import kotlinx.serialization.Serializable

/** Documento asociado a una obra. */
@Serializable
data class Documento(
    val id: String,
    val obraId: String,
    val tipo: String,
    val nombre: String = "",
    val estado: String,
    val fecha: String = "",
    val fileName: String? = null,
    // Metadatos opcionales del documento:
    val monto: Long? = null,
    val vigencia: String? = null,
    val corte: Int? = null,
    val porcentaje: Int? = null,
)
