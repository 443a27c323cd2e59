/*
 * Serializable record tying one formato entry to an obra, tracking its signing state and optional
 * file.
 */
package com.mitaro.obra.data

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent from decoded input; estado then reads "sin firmar".
 */
@Serializable
data class SstFormato(
    val id: String,
    val obraId: String,
    val fecha: String,
    val formato: String,
    val estado: String = "sin firmar",
    val firmadoPor: String = "",
    val fileName: String? = null,
    val autorId: String = "",
)
