/*
 * Defines an immutable record of three strings, a Double cant and a Long vUnit.
 */
package com.mitaro.obra.data

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization uses these property names as the serialized keys.
 */
@Serializable
data class CotItem(
    val capitulo: String,
    val descripcion: String,
    val und: String,
    val cant: Double,
    val vUnit: Long
)
