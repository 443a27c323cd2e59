/*
 * Serializable activity entry in which id and texto are required and tipo, usuario and fecha
 * default to empty strings.
 */
package com.mitaro.obra.data

import kotlinx.serialization.Serializable

@Serializable
data class Actividad(
    val id: String,
    val tipo: String = "",
    val texto: String,
    val usuario: String = "",
    val fecha: String = ""
)
