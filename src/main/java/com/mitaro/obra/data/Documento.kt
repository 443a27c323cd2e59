package com.mitaro.obra.data

import kotlinx.serialization.Serializable

/** Documento asociado a una obra. */
@Serializable
data class Documento(
    val id: String,
    val obraId: String,
    val tipo: String,
    val nombre: String = "",
    val estado: String,
    val fecha: String = "",
    val fileName: String? = null,
    // Metadatos opcionales del documento:
    val monto: Long? = null,
    val vigencia: String? = null,
    val corte: Int? = null,
    val porcentaje: Int? = null,
    // Contenido leído por el portal (llega por sync).
    val contenido: DocContenido? = null,
)

@Serializable
data class DocContenido(val obraPrefill: ObraPrefill? = null)

/** Datos de obra que el portal extrae de un cronograma. */
@Serializable
data class ObraPrefill(
    val nombre: String = "",
    val ubicacion: String = "",
    val contratante: String = "",
    val licitacion: String = "",
    val valorContrato: String = "",
    val fechaInicio: String = "",
    val fechaFin: String = "",
    val plazoDias: String = "",
    val categoria: String = "",
)
