/*
 * Serializable record pairing a required nombre with a list of strings, empty by default.
 */
package com.mitaro.obra.data

import kotlinx.serialization.Serializable

@Serializable
data class FachadaTec(
    val nombre: String,
    val items: List<String> = emptyList()
)
