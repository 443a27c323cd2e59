/*
 * Lists the risk reports of the active obra, shows one in detail and files new ones on a 1–5
 * probability and severity scale. nivelRiesgo turns the product of those two numbers into a level
 * string. The same call feeds the list badge, the detail badges, the live preview in the form and
 * the notification text. RiesgosScreen keeps the tapped report in remembered state; while it is
 * set, the detail is composed instead of the list, and the detail's back action clears it.
 * NewRiesgoForm collects the fields in local state and saves them through Repo.addRiesgo as an
 * "abierto" report.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mitaro.obra.data.Foto
import com.mitaro.obra.data.Repo
import com.mitaro.obra.data.Riesgo
import com.mitaro.obra.device.Notifier
import com.mitaro.obra.device.rememberCameraCapture
import com.mitaro.obra.nav.Navigator
import com.mitaro.obra.ui.components.A7Card
import com.mitaro.obra.ui.components.Badge
import com.mitaro.obra.ui.components.EmptyState
import com.mitaro.obra.ui.fdate
import com.mitaro.obra.ui.hoy
import com.mitaro.obra.ui.theme.A7Ink
import com.mitaro.obra.ui.theme.A7TextMuted

// Risk level from probability × severity.
fun nivelRiesgo(probabilidad: Int, severidad: Int): String {
    // The form offers 1 to 5 for each factor, so the score runs from 1 to 25. Values outside that
    // range are not clamped and still land in a band; zero or a negative score is bajo.
    val score = probabilidad * severidad
    // The bounds are inclusive. For example, 2×2=4 is bajo, 3×3=9 is
    // medio, 3×5=15 is alto and 4×4=16 is critico.
    return when {
        score <= 4 -> "bajo"
        score <= 9 -> "medio"
        score <= 15 -> "alto"
        else -> "critico"
    }
}

@Composable
fun RiesgosScreen(nav: Navigator) {
    // Holds the Riesgo that was tapped; null shows the list.
    var abierto by remember { mutableStateOf<Riesgo?>(null) }
    // El detalle reemplaza la lista mientras está abierto, como el formulario.
    abierto?.let { r -> RiesgoDetalle(r) { abierto = null }; return }

    val riesgos = deLaObraActiva(Repo.data.riesgos, { it.obraId }) { it.fecha }

    ListaConBoton("Reportes de riesgos", "Peligros en obra, su nivel y las medidas de control", "Nuevo riesgo", { NewRiesgoForm(it) }) {
        if (riesgos.isEmpty()) EmptyState(Icons.Outlined.Warning, "Sin riesgos", "Reporta el primer riesgo de la obra")
        riesgos.forEach { r ->
            A7Card(Modifier.clickable { abierto = r }) {
                // The obra falls back to "—" when its id does not resolve. The level is recomputed
                // from the stored factors each time, not read from the report.
                EncabezadoCard(r.descripcion, (Repo.obra(r.obraId)?.nombre ?: "—") + " · " + fdate(r.fecha), nivelRiesgo(r.probabilidad, r.severidad), r.estado)
            }
        }
    }
}

@Composable
private fun RiesgoDetalle(r: Riesgo, onBack: () -> Unit) {
    // FormColumn's back action calls onBack, which clears the opened report in RiesgosScreen.
    FormColumn(r.descripcion, onBack) {
        A7Card {
            Text((Repo.obra(r.obraId)?.nombre ?: "—") + " · " + fdate(r.fecha), color = A7TextMuted, fontSize = 13.sp)
            if (r.ubicacion.isNotBlank()) Text("Ubicación: " + r.ubicacion, color = A7Ink, fontSize = 13.sp)
            Text("Probabilidad ${r.probabilidad} × severidad ${r.severidad}", color = A7Ink, fontSize = 13.sp)
            if (r.medidaControl.isNotBlank()) Text("Medida de control: " + r.medidaControl, color = A7Ink, fontSize = 13.sp)
            Text("Responsable: " + (Repo.usuario(r.responsableId)?.nombre ?: "—"), color = A7TextMuted, fontSize = 12.5.sp)
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Badge(nivelRiesgo(r.probabilidad, r.severidad))
                Badge(r.estado)
            }
            if (r.fotos.isNotEmpty()) { Spacer(Modifier.height(10.dp)); PhotoRow(r.fotos) }
        }
        // The button appears only while the report is "abierto"; ResolveRiesgoAction receives
        // onBack along with the report.
        if (r.estado == "abierto") A7Button("Marcar resuelto", onClick = ResolveRiesgoAction(r, onBack))
    }
}

@Composable
private fun NewRiesgoForm(onClose: () -> Unit) {
    val ctx = LocalContext.current
    val obras = Repo.data.obras
    // Defaults to the active obra, then to the first obra. With no obras it stays empty, and the
    // submit button stays disabled.
    var obraId by remember { mutableStateOf(Repo.activeObraId ?: obras.firstOrNull()?.id ?: "") }
    var descripcion by remember { mutableStateOf("") }
    var ubicacion by remember { mutableStateOf("") }
    var probabilidad by remember { mutableStateOf(1) }
    var severidad by remember { mutableStateOf(1) }
    var medidaControl by remember { mutableStateOf("") }
    // Defaults to the signed-in user, or to an empty id when nobody is signed in.
    var responsableId by remember { mutableStateOf(Repo.user?.id.orEmpty()) }
    var fotos by remember { mutableStateOf(listOf<Foto>()) }
    // Each capture appends by building a new list, so the assignment registers as a state change
    // and earlier photos are kept.
    val capture = rememberCameraCapture { foto -> fotos = fotos + foto }
    // Options use the same text, "1" to "5", as both key and label, and the selected key is turned
    // back into a number with toInt.
    val escala = (1..5).map { "$it" to "$it" }

    FormColumn("Nuevo reporte de riesgo", onClose) {
        Dropdown("Obra", obras.map { it.id to it.nombre }, obraId) { obraId = it }
        OutlinedTextField(descripcion, { descripcion = it }, label = { Text("Descripción del riesgo") }, modifier = Modifier.fillMaxWidth())
        Field("Ubicación", ubicacion) { ubicacion = it }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) { Dropdown("Probabilidad", escala, "$probabilidad") { probabilidad = it.toInt() } }
            Column(Modifier.weight(1f)) { Dropdown("Severidad", escala, "$severidad") { severidad = it.toInt() } }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Updates on every pick; for example, probabilidad 3 and severidad 4 show "Nivel (12)"
            // next to the alto badge.
            Text("Nivel (${probabilidad * severidad}): ", color = A7TextMuted, fontSize = 13.sp)
            Badge(nivelRiesgo(probabilidad, severidad))
        }
        OutlinedTextField(medidaControl, { medidaControl = it }, label = { Text("Medida de control") }, modifier = Modifier.fillMaxWidth())
        Dropdown("Responsable", Repo.data.usuarios.map { it.id to it.nombre }, responsableId) { responsableId = it }
        FotosCard(fotos, capture)
        // Enabled only with an obra and a non-blank description. The id is "RSG-" plus the current
        // time in milliseconds, and the date comes from hoy().
        A7Button("Reportar riesgo", obraId.isNotBlank() && descripcion.isNotBlank()) {
            Repo.addRiesgo(Riesgo(
                "RSG-" + System.currentTimeMillis(), obraId, hoy(), descripcion, ubicacion,
                probabilidad, severidad, medidaControl, responsableId, "abierto", fotos,
            ))
            // The notification repeats the computed level; for example, 3 × 3 ends in "nivel
            // medio".
            Notifier.notify(ctx, "Riesgo reportado", "$descripcion · nivel ${nivelRiesgo(probabilidad, severidad)}")
            // onClose runs only after the save and the notification, so the form does not close
            // without storing the report.
            onClose()
        }
    }
}
