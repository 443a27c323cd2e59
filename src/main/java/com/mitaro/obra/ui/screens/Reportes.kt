/*
 * Compose screens for viewing and creating daily site reports. ReportesScreen reads the reports in
 * Repo, keeps those of the active obra (or all of them when none is active), sorts them newest
 * first and draws each as a card with its photos laid out by PhotoRow. A local showForm flag
 * replaces the whole list with NewReportForm, whose onClose clears the flag again. The form keeps
 * its fields in remembered state, tags each captured photo with the selected activity, and on save
 * adds a Reporte to Repo, calls Notifier.notify and closes. Dropdown is the read-only picker the
 * form uses, showing a label for each value and passing the chosen value back.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Landscape
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mitaro.obra.data.Foto
import com.mitaro.obra.data.Repo
import com.mitaro.obra.data.Reporte
import com.mitaro.obra.device.Notifier
import com.mitaro.obra.device.rememberCameraCapture
import com.mitaro.obra.nav.Navigator
import com.mitaro.obra.ui.fdate
import com.mitaro.obra.ui.hoy
import com.mitaro.obra.ui.components.A7Card
import com.mitaro.obra.ui.components.Badge
import com.mitaro.obra.ui.components.EmptyState
import com.mitaro.obra.ui.theme.A7BgSoft
import com.mitaro.obra.ui.theme.A7Ink
import com.mitaro.obra.ui.theme.A7Line
import com.mitaro.obra.ui.theme.A7Navy
import com.mitaro.obra.ui.theme.A7Red
import com.mitaro.obra.ui.theme.A7RedSoft
import com.mitaro.obra.ui.theme.A7Surface
import com.mitaro.obra.ui.theme.A7TextFaint
import com.mitaro.obra.ui.theme.A7TextMuted

@Composable
fun ReportesScreen(nav: Navigator) {
    // Held only in this composition, so leaving the screen resets it to the list view.
    var showForm by remember { mutableStateOf(false) }

    // The early return skips the list and the FAB. When onClose clears the flag, the next
    // recomposition rebuilds the list from Repo, so a report just saved shows up.
    if (showForm) {
        NewReportForm(onClose = { showForm = false })
        return
    }

    val obraId = Repo.activeObraId
    // A null activeObraId means no filter. fecha is the String typed in the form, so the order is
    // by string comparison and matches date order only if the text sorts that way.
    val reportes = Repo.data.reportes.filter { obraId == null || it.obraId == obraId }.sortedByDescending { it.fecha }

    Box(Modifier.fillMaxSize()) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("Reportes diarios de obra", fontSize = 21.sp, fontWeight = FontWeight.ExtraBold, color = A7Ink)
            Text("Informe fotográfico de cada actividad, con GPS y fecha", color = A7TextMuted, fontSize = 13.sp)

            // The header stays above the empty state, and the FAB still shows below it.
            if (reportes.isEmpty()) EmptyState(Icons.Outlined.PhotoCamera, "Sin reportes", "Crea el primer reporte del día")

            reportes.forEach { r ->
                val obra = Repo.obra(r.obraId)
                A7Card {
                    Row(horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
                        Column(Modifier.weight(1f)) {
                            // A report whose obra is not found in Repo shows a dash instead of a
                            // name.
                            Text(obra?.nombre ?: "—", fontWeight = FontWeight.Bold, fontSize = 14.sp, color = A7Ink)
                            Text(fdate(r.fecha) + " · " + (Repo.usuario(r.autorId)?.nombre ?: ""), fontSize = 12.sp, color = A7TextFaint)
                        }
                        // Blank weather shows a dash so the badge is never empty.
                        Badge(r.clima.ifBlank { "—" })
                    }
                    Spacer(Modifier.height(8.dp))
                    Text(r.actividades, color = A7Ink, fontSize = 13.sp)
                    if (r.observaciones.isNotBlank()) Text(r.observaciones, color = A7TextMuted, fontSize = 12.5.sp, modifier = Modifier.padding(top = 4.dp))
                    // fotos con metadatos GPS + fecha + actividad ligada
                    if (r.fotos.isNotEmpty()) {
                        Spacer(Modifier.height(10.dp))
                        PhotoRow(r.fotos)
                        // The label appears only if some photo has a real activity. The joined
                        // list keeps "General" because only blanks are filtered out: tags
                        // ["General","Losa","Losa"] give "Actividades: General, Losa".
                        if (r.fotos.any { it.actividad.isNotBlank() && it.actividad != "General" }) {
                            val ligadas = r.fotos.map { it.actividad }.filter { it.isNotBlank() }.distinct().joinToString(", ")
                            Text("Actividades: $ligadas", fontSize = 11.sp, color = A7TextFaint, modifier = Modifier.padding(top = 6.dp))
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Outlined.Groups, null, tint = A7TextFaint, modifier = Modifier.size(15.dp))
                        // Personnel count as saved (0 when the field was empty) and the number of
                        // attached photos.
                        Text(" ${r.personal} personas · ${r.fotos.size} fotos", fontSize = 12.sp, color = A7TextFaint)
                    }
                }
            }
            // Extra bottom space lets the last card scroll above the floating button.
            Spacer(Modifier.height(70.dp))
        }

        // FAB nuevo reporte
        FloatingActionButton(
            onClick = { showForm = true },
            containerColor = A7Red, contentColor = Color.White,
            modifier = Modifier.align(Alignment.BottomEnd).padding(20.dp)
        ) { Icon(Icons.Default.Add, "Nuevo reporte") }
    }
}

@Composable
fun PhotoRow(fotos: List<Foto>) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Uses the count-based items overload, so each photo is read by index.
        items(fotos.size) { i ->
            val f = fotos[i]
            Column(
                Modifier.width(124.dp).clip(RoundedCornerShape(12.dp)).background(A7Surface).border(1.dp, A7Line, RoundedCornerShape(12.dp))
            ) {
                // The thumbnail area always shows a fixed landscape icon. The photo's image itself
                // is not drawn.
                Box(Modifier.height(90.dp).fillMaxWidth().clip(RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)).background(A7BgSoft), contentAlignment = Alignment.Center) {
                    Icon(Icons.Outlined.Landscape, null, tint = A7Navy, modifier = Modifier.size(30.dp))
                }
                Column(Modifier.padding(8.dp)) {
                    // "General" is the form's default tag, so it gets no badge, the same rule the
                    // card uses for its activity line.
                    if (f.actividad.isNotBlank() && f.actividad != "General") {
                        Box(Modifier.clip(RoundedCornerShape(50)).background(A7RedSoft).padding(horizontal = 6.dp, vertical = 2.dp)) {
                            Text(f.actividad, fontSize = 9.5.sp, fontWeight = FontWeight.Bold, color = A7Red, maxLines = 1)
                        }
                        Spacer(Modifier.height(3.dp))
                    }
                    Text("● ${f.coord}", fontSize = 10.sp, fontWeight = FontWeight.SemiBold, color = A7Ink, maxLines = 1)
                    // Time, then the author's name. An unknown author gives an empty line.
                    Text(fdate(f.ts), fontSize = 9.5.sp, color = A7TextFaint)
                    Text(Repo.usuario(f.autorId)?.nombre ?: "", fontSize = 9.5.sp, color = A7TextFaint, maxLines = 1)
                }
            }
        }
    }
}

@Composable
private fun NewReportForm(onClose: () -> Unit) {
    val ctx = LocalContext.current
    val obras = Repo.data.obras
    // The starting obra is the active one, else the first in the list, else "". An empty id makes
    // the save handler do nothing.
    var obraId by remember { mutableStateOf(Repo.activeObraId ?: obras.firstOrNull()?.id ?: "") }
    var fecha by remember { mutableStateOf(hoy()) }
    var clima by remember { mutableStateOf("Despejado") }
    // Kept as text for the field. The filter below keeps digits only, and toIntOrNull at save
    // turns an empty value, or one too large for Int, into 0.
    var personal by remember { mutableStateOf("6") }
    var actividades by remember { mutableStateOf("") }
    var obs by remember { mutableStateOf("") }
    var actividadSel by remember { mutableStateOf("General") }
    var fotos by remember { mutableStateOf(listOf<Foto>()) }

    // Each new photo is copied with actividadSel as it is when the photo arrives. Changing the
    // selection later does not retag photos already taken.
    val capture = rememberCameraCapture { foto -> fotos = fotos + foto.copy(actividad = actividadSel) }
    // Only the activities text enables the button. The obra is checked inside onClick instead.
    val canSave = actividades.isNotBlank()

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onClose) { Icon(Icons.Default.ArrowBack, "Volver", tint = A7Navy) }
            Text("Nuevo reporte diario", fontSize = 19.sp, fontWeight = FontWeight.Bold, color = A7Ink)
        }

        // Obra
        Dropdown("Obra", obras.map { it.id to it.nombre }, obraId) { obraId = it }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier.fillMaxWidth()) {
            // The date is free text with no format check. It is stored and sorted as typed.
            Box(Modifier.weight(1f)) { OutlinedTextField(fecha, { fecha = it }, label = { Text("Fecha") }, singleLine = true, modifier = Modifier.fillMaxWidth()) }
            Box(Modifier.weight(1f)) { OutlinedTextField(personal, { personal = it.filter { c -> c.isDigit() } }, label = { Text("Personal") }, singleLine = true, modifier = Modifier.fillMaxWidth()) }
        }
        Dropdown("Clima", listOf("Despejado", "Nublado", "Lluvioso", "Variable").map { it to it }, clima) { clima = it }
        // Actividad contratada — ligada al catálogo de la obra
        val obraSel = Repo.obra(obraId)
        // The activity choices come from the selected obra's catalogue. An unknown obra gives only
        // "General".
        val actLista: List<String> = obraSel?.actividades ?: emptyList()
        // actividadSel is not reset when the obra changes. A value missing from the new list makes
        // Dropdown show an empty field.
        Dropdown("Actividad contratada", listOf("General" to "General") + actLista.map { it to it }, actividadSel) { actividadSel = it }
        OutlinedTextField(actividades, { actividades = it }, label = { Text("Actividades ejecutadas") }, modifier = Modifier.fillMaxWidth().height(110.dp))
        OutlinedTextField(obs, { obs = it }, label = { Text("Observaciones") }, modifier = Modifier.fillMaxWidth())

        // fotos
        FotosCard(fotos, capture)

        Button(
            onClick = {
                if (obraId.isNotBlank() && actividades.isNotBlank()) {
                    // Arguments are positional in Reporte's order. The id is "RPT-" plus the
                    // current epoch milliseconds, and with no signed-in user the author falls back
                    // to the fixed id "USR-003".
                    Repo.addReporte(Reporte(
                        "RPT-" + System.currentTimeMillis(), obraId, fecha, Repo.user?.id ?: "USR-003",
                        clima, personal.toIntOrNull() ?: 0, actividades, obs, fotos
                    ))
                    // Runs after the report is stored. The message names the obra and the number
                    // of photos.
                    Notifier.notify(ctx, "Reporte diario subido", "${Repo.obra(obraId)?.nombre ?: ""} · ${fotos.size} fotos")
                    // Returns to the list, which rebuilds from Repo and shows the new report.
                    onClose()
                }
            },
            enabled = canSave,
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = A7Red),
            modifier = Modifier.fillMaxWidth().height(50.dp)
        ) { Text("Guardar reporte", fontWeight = FontWeight.Bold) }
        Spacer(Modifier.height(30.dp))
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Dropdown(label: String, options: List<Pair<String, String>>, selected: String, onSelect: (String) -> Unit) {
    var expanded by remember { mutableStateOf(false) }
    // Finds the label for the selected value. No match gives an empty field rather than the raw
    // value.
    val selLabel = options.firstOrNull { it.first == selected }?.second ?: ""
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }) {
        // The field is read-only with a no-op change handler, so it can only be changed by
        // choosing from the menu. menuAnchor anchors the menu to this field.
        OutlinedTextField(value = selLabel, onValueChange = {}, readOnly = true, label = { Text(label) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) },
            modifier = Modifier.fillMaxWidth().menuAnchor())
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            options.forEach { (v, l) ->
                DropdownMenuItem(text = { Text(l) }, onClick = { onSelect(v); expanded = false }, contentPadding = ExposedDropdownMenuDefaults.ItemContentPadding)
            }
        }
    }
}
