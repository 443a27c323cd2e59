package com.mitaro.obra.data

import kotlinx.serialization.Serializable

/**
 * Documento contable asociado a una obra.
 */
@Serializable
data class ContableDoc(
    val id: String,
    val obraId: String,
    val tipo: String,
    val descripcion: String,
    val valor: Long = 0,
    val fecha: String = "",
    val autorId: String = "",
    val fileId: String = "",
    val estado: String = "aprobado"
)
