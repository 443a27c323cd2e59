package com.mitaro.obra.data

import kotlinx.serialization.Serializable

/** Respuesta escrita por un autor. */
@Serializable
data class Respuesta(
    val autorId: String,
    val texto: String,
    val fecha: String
)
