package com.mitaro.obra.data

import kotlinx.serialization.Serializable

// Una visita = una fecha en la que se fue a tomar medidas a la obra.
@Serializable
data class Visita(
    val id: String,
    val obraId: String,
    val fecha: String,
    val autorId: String,
    val cliente: String = "",
    val contacto: String = "",
    val direccion: String = "",
    val lat: Double? = null,
    val lng: Double? = null,
    val descripcion: String = "",
    val estado: String = "pendiente",
    val asignadoAId: String = "",
    val medidas: List<Medida> = emptyList(),
    val fotos: List<Foto> = emptyList(),
)
