package com.mitaro.obra.ui.screens

import com.mitaro.obra.data.CronogramaItem
import com.mitaro.obra.data.Obra
import com.mitaro.obra.data.Repo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.min

val TIPOS_CONTRATO = listOf("Progreso Mes Vencido", "Progreso Mes Actual", "Por Hitos", "Precio Fijo")
val ACTIVIDADES_DEFAULT = listOf("Preliminares y demoliciones","Fundaciones y cimentación","Estructura de concreto","Mampostería y muros","Instalaciones eléctricas","Instalaciones hidrosanitarias","Cubierta y aislamiento","Carpintería metálica","Revoques y enlucidos","Pisos y revestimientos","Carpintería de madera","Pintura exterior e interior","Obras exteriores y paisajismo","Limpieza final y entrega")
val DIAS_LABORABLES = 30

// Splits the obra's date range into overlapping stretches, one per activity, and appends them
// to the schedule after the items the obra already has.
fun generarCronogramaNativo(obra: Obra, actividades: List<String>) {
    val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    // An unparseable start date adds nothing; a bad delivery date becomes sixty days after start.
    val ini = runCatching { fmt.parse(obra.fechaInicio)!!.time }.getOrNull() ?: return
    val fin = runCatching { fmt.parse(obra.fechaEntrega)!!.time }.getOrDefault(ini + 60L * 24 * 3600 * 1000)
    val totalDias = maxOf(7L, (fin - ini) / (24 * 3600 * 1000L))
    val n = actividades.size
    val tramo = totalDias.toDouble() / n
    val existentes = Repo.data.cronograma.count { it.obraId == obra.id }
    actividades.forEachIndexed { i, act ->
        val aIni = ini + (i * tramo).toLong() * (24 * 3600 * 1000L)
        // Each activity ends 0.6 of a stretch after the next begins, so neighbours overlap: with
        // 140 days and 14 activities (tramo 10), activity 1 runs days 10 to 26.
        val aFinCalc = ini + ((i + 1.6) * tramo).toLong() * (24 * 3600 * 1000L)
        // Clamps the last activities, and any range shorter than seven days, to the delivery date.
        val aFin = min(fin, aFinCalc)
        Repo.addCronogramaItem(CronogramaItem(
            id = "CRO-${System.currentTimeMillis()}$i", obraId = obra.id, orden = existentes + i + 1,
            actividad = act, fechaInicio = fmt.format(Date(aIni)), fechaFin = fmt.format(Date(aFin)),
            esCritica = i == 0 || i == n - 1, avance = 0, estado = "pendiente"))
    }
}
