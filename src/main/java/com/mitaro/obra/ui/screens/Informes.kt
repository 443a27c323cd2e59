/*
 * Lists the active obra's site reports and creates new ones. The form keeps period, progress,
 * texts, facade blocks and camera photos in remembered state. Saving turns each multi-line text
 * into a list of trimmed lines, drops facades without a name, numbers the report with Repo.nextId
 * and stores it through Repo.addInforme. It then notifies and closes the form.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mitaro.obra.data.FachadaTec
import com.mitaro.obra.data.Foto
import com.mitaro.obra.data.Informe
import com.mitaro.obra.data.Repo
import com.mitaro.obra.device.Notifier
import com.mitaro.obra.device.rememberCameraCapture
import com.mitaro.obra.nav.Navigator
import com.mitaro.obra.ui.components.A7Card
import com.mitaro.obra.ui.components.A7Progress
import com.mitaro.obra.ui.components.EmptyState
import com.mitaro.obra.ui.fdate
import com.mitaro.obra.ui.hoy
import com.mitaro.obra.ui.theme.A7TextFaint

/**
 * Each card shows the obra name, period, progress bar and photo count; the helper call receives
 * obraId and fecha as its two selectors.
 */
@Composable
fun InformesScreen(nav: Navigator) {
    val informes = deLaObraActiva(Repo.data.informes, { it.obraId }) { it.fecha }

    ListaConBoton("Informes de obra", "Avance del período, actividades, fachadas y registro fotográfico", "Nuevo informe", { NewInformeForm(it) }) {
        if (informes.isEmpty()) EmptyState(Icons.Outlined.Description, "Sin informes", "Crea el primer informe de obra")
        informes.forEach { inf ->
            A7Card {
                // An obra that can't be found shows a dash in place of its name.
                EncabezadoCard(inf.numero, (Repo.obra(inf.obraId)?.nombre ?: "—") + " · Período: ${fdate(inf.desde)} – ${fdate(inf.hasta)}", inf.estado)
                Spacer(Modifier.height(8.dp))
                A7Progress(inf.avanceFisico)
                // The photo count comes from the stored list, not from files on disk.
                Text("Avance físico ${inf.avanceFisico}% · ${inf.fotos.size} fotos", color = A7TextFaint, fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp))
            }
        }
    }
}

@Composable
private fun NewInformeForm(onClose: () -> Unit) {
    val ctx = LocalContext.current
    val data = Repo.data
    val obras = data.obras
    // Starts on the active obra, otherwise the first one; with no obras it stays blank and Guardar
    // stays disabled.
    var obraId by remember { mutableStateOf(Repo.activeObraId ?: obras.firstOrNull()?.id ?: "") }
    var desde by remember { mutableStateOf("") }
    var hasta by remember { mutableStateOf(hoy()) }
    // El avance parte del de la obra elegida y la sigue cuando se cambia de obra.
    var avance by remember { mutableStateOf((Repo.obra(obraId)?.avanceFisico ?: 0).toString()) }
    var introduccion by remember { mutableStateOf("") }
    var descripcion by remember { mutableStateOf("") }
    var administrativas by remember { mutableStateOf("") }
    // Cada fachada: nombre e items (uno por línea).
    var fachadas by remember { mutableStateOf(listOf("" to "")) }
    // Photos taken in this form; each capture appends one.
    var fotos by remember { mutableStateOf(listOf<Foto>()) }
    // The camera callback adds the new Foto to the list, which recomposes FotosCard.
    val capture = rememberCameraCapture { foto -> fotos = fotos + foto }

    FormColumn("Nuevo informe de obra", onClose) {
        Dropdown("Obra", obras.map { it.id to it.nombre }, obraId) {
            // Picking another obra overwrites any typed progress with that obra's avanceFisico.
            obraId = it; avance = (Repo.obra(it)?.avanceFisico ?: 0).toString()
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier.fillMaxWidth()) {
            Field("Desde", desde, Modifier.weight(1f)) { desde = it }
            Field("Hasta", hasta, Modifier.weight(1f)) { hasta = it }
        }
        // Digits only; an empty or overflowing value is saved as 0.
        Field("Avance físico %", avance) { avance = it.filter { c -> c.isDigit() } }
        OutlinedTextField(introduccion, { introduccion = it }, label = { Text("Introducción") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(descripcion, { descripcion = it }, label = { Text("Descripción de la obra") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(administrativas, { administrativas = it }, label = { Text("Actividades administrativas (una por línea)") }, modifier = Modifier.fillMaxWidth().height(110.dp))

        // Each facade is a pair (nombre, items text); an edit builds a new list with the pair at
        // index i replaced.
        fachadas.forEachIndexed { i, (nombre, items) ->
            A7Card {
                // Example: naming facade 2 "Norte" maps [("",""),("","x")] to
                // [("",""),("Norte","x")].
                Field("Fachada ${i + 1}", nombre) { v -> fachadas = fachadas.mapIndexed { j, f -> if (j == i) v to f.second else f } }
                OutlinedTextField(items, { v -> fachadas = fachadas.mapIndexed { j, f -> if (j == i) f.first to v else f } },
                    label = { Text("Items fachada ${i + 1} (uno por línea)") }, modifier = Modifier.fillMaxWidth().height(100.dp))
            }
        }
        // Adds an empty facade; this form never removes facades, and blank ones are simply dropped
        // on save.
        OutlinedButton(onClick = { fachadas = fachadas + ("" to "") }) { Text("Agregar fachada") }

        FotosCard(fotos, capture)
        // Enabled only once an obra id is set.
        A7Button("Guardar informe", obraId.isNotBlank()) {
            // Numbered at tap time from the reports already stored.
            val numero = Repo.nextId("INF", data.informes.map { it.numero })
            // Las líneas en blanco y las fachadas sin nombre no se guardan.
            Repo.addInforme(Informe(
                "INF-" + System.currentTimeMillis(), obraId, numero, hoy(), desde, hasta,
                avance.toIntOrNull() ?: 0, "borrador", introduccion, descripcion, lineas(administrativas),
                fachadas.filter { it.first.isNotBlank() }.map { FachadaTec(it.first.trim(), lineas(it.second)) },
                fotos, Repo.user?.id.orEmpty(),
            ))
            // The notification shows the new number and the obra name, or blank if the obra isn't
            // found.
            Notifier.notify(ctx, "Informe de obra creado", "$numero · ${Repo.obra(obraId)?.nombre ?: ""}")
            onClose()
        }
    }
}

/**
 * Splits on line breaks, trims each line and drops blank ones: "  a\n\n b " gives [a, b].
 */
private fun lineas(texto: String) = texto.lines().map { it.trim() }.filter { it.isNotBlank() }
