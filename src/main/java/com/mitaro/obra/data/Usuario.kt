package com.mitaro.obra.data

import kotlinx.serialization.Serializable

/**
 * Decoding requires only id, nombre and rol; any other missing field takes its default.
 */
@Serializable
data class Usuario(
    val id: String,
    val nombre: String,
    val rol: String,
    val cargo: String = "",             // puesto libre (texto)
    val correo: String = "",
    val telefono: String = "",
    val clienteId: String? = null,       // cliente al que pertenece
    val activo: Boolean = true,
    val obrasAsignadas: List<String> = emptyList(),  // ids de obra
)
