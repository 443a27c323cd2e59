/*
 * Plain value types: the new-obra form fields with their defaults, a picked file with its display
 * name, and one invoiced corte.
 */
package com.mitaro.obra.data

import android.net.Uri
import com.mitaro.obra.ui.hoy

/** Campos del formulario de nueva obra; la plantilla (IA) llena los diez primeros. categoria es el tipo de obra. */
data class TemplateObra(
    val obraId: String? = null,
    val nombre: String = "",
    val ubicacion: String = "",
    val contratante: String = "",
    val licitacion: String = "",
    val valorContrato: String = "",
    val fechaInicio: String = hoy(),
    val fechaFin: String = "",
    val plazoDias: String = "",
    val categoria: String = "Obra civil",
    val objeto: String = "",
    val actividades: String = "",
)

/** Archivo elegido con el selector del sistema; su nombre es el que da el sistema o, si no, el final de la Uri. */
data class NewFile(val uri: Uri) {
    /**
     * Computed once when the NewFile is built, not on each read; equality and hashing use only
     * uri, so two picks of the same Uri compare equal.
     */
    val name: String = Repo.nombreVisible(uri) ?: uri.lastPathSegment?.substringAfterLast('/') ?: "archivo"
}

/** Un corte facturado leído del Excel de cortes: número, % de avance y valor facturado. */
data class CorteFactura(val corte: Int, val porcentaje: Int, val monto: Long)
