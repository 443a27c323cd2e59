package com.mitaro.obra.data

import kotlinx.serialization.Serializable

// ── Cronograma ────────────────────────────────────────────────────────────────
@Serializable
data class CronogramaItem(
    val id: String, val obraId: String, val item: Int, val actividad: String,
    val inicio: String, val fin: String,
    val critica: Boolean, val avance: Int, val estado: String
)
