/*
 * Immutable serializable record tying an obra and a cronograma entry to a date string, two flags,
 * a note and an author.
 */
package com.mitaro.obra.data

import kotlinx.serialization.Serializable

@Serializable
data class Seguimiento(
    val id: String,
    val obraId: String,
    val cronogramaId: String,
    val fecha: String,
    val realizado: Boolean,
    val coincide: Boolean,
    val observacion: String,
    val autorId: String
)
