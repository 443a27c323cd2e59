/*
 * Serializable notification record; only id and titulo lack defaults and must always be supplied.
 */
package com.mitaro.obra.data

import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be missing from decoded input.
 */
@Serializable
data class Notificacion(
    val id: String,
    val rol: String = "",
    val userId: String = "",
    val titulo: String,
    val mensaje: String = "",
    val tipo: String = "",
    val leido: Boolean = false,
    val fecha: String = "",
    val link: String = ""
)
