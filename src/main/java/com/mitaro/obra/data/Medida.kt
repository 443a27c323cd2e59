/*
 * Pairs a description with four numeric values, serializable via kotlinx.
 */
package com.mitaro.obra.data

import kotlinx.serialization.Serializable

/**
 * When decoding, missing numbers default to 0.0, except cant to 1.0.
 */
@Serializable
data class Medida(
    val descripcion: String,
    val largo: Double = 0.0,
    val ancho: Double = 0.0,
    val alto: Double = 0.0,
    val cant: Double = 1.0
)
