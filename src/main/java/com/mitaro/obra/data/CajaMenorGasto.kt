package com.mitaro.obra.data

import kotlinx.serialization.Serializable

/**
 * Un gasto registrado en Caja Menor.
 */
@Serializable
data class CajaMenorGasto(
    val id: String,
    val obraId: String,
    val fecha: String,
    val concepto: String,
    val categoria: String = "",
    val valor: Long = 0L,
    val autorId: String = "",
    val comprobante: String = "",
    val observaciones: String = "",
)
