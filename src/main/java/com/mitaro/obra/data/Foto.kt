package com.mitaro.obra.data

import kotlinx.serialization.Serializable
import java.util.Locale

/** Foto tomada con la cámara: ruta del archivo, GPS (si hubo), hora de la toma, actividad y autor. */
@Serializable
data class Foto(
    val fileName: String,
    val lat: Double? = null,
    val lng: Double? = null,
    val ts: String = "",
    val actividad: String = "",
    val autorId: String = "",
) {
    /** "lat, lng" con cuatro decimales, o una raya sin GPS. */
    val coord: String get() = if (lat != null && lng != null) String.format(Locale.US, "%.4f, %.4f", lat, lng) else "—"
}
