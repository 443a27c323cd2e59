/*
 * Serializable record with a required etapa string; fecha and por default to empty.
 */
package com.mitaro.obra.data

import kotlinx.serialization.Serializable

@Serializable
data class EtapaOC(
    val etapa: String,
    val fecha: String = "",
    val por: String = ""
)
