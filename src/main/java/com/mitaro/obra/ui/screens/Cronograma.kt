/*
 * Shows the active obra's schedule items in order of their number, with progress and state chips,
 * and records follow-ups. Choosing an item swaps the whole screen for SeguimientoForm until that
 * form closes. Saving passes a Seguimiento and the new progress to Repo.addSeguimiento. With no
 * items, a button builds the schedule from the obra's activities or from ACTIVIDADES_DEFAULT.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mitaro.obra.data.CronogramaItem
import com.mitaro.obra.data.Repo
import com.mitaro.obra.data.Seguimiento
import com.mitaro.obra.device.Notifier
import com.mitaro.obra.nav.Navigator
import com.mitaro.obra.ui.components.A7Card
import com.mitaro.obra.ui.components.A7Progress
import com.mitaro.obra.ui.components.EmptyState
import com.mitaro.obra.ui.fdate
import com.mitaro.obra.ui.hoy
import com.mitaro.obra.ui.theme.A7Green
import com.mitaro.obra.ui.theme.A7Ink
import com.mitaro.obra.ui.theme.A7Red
import com.mitaro.obra.ui.theme.A7TextMuted

// Cronograma de la obra activa: ítems por número, seguimiento de cada uno y generación si está vacío.

@Composable
fun CronogramaScreen(nav: Navigator) {
    // Item being followed up; null shows the schedule.
    var seguir by remember { mutableStateOf<CronogramaItem?>(null) }
    // El formulario de seguimiento reemplaza la pantalla mientras está abierto.
    seguir?.let { SeguimientoForm(it) { seguir = null }; return }

    // Read at each composition, so changing the obra in the top bar redraws this list.
    val obra = Repo.activeObra()
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Cronograma de obra", fontSize = 21.sp, fontWeight = FontWeight.ExtraBold, color = A7Ink)
        if (obra == null) {
            EmptyState(Icons.Outlined.CalendarMonth, "Elige una obra", "Selecciona la obra en la barra superior para ver su cronograma")
            // Stops the column here; the title stays above the empty state.
            return@Column
        }
        Text(obra.nombre, color = A7TextMuted, fontSize = 13.sp)
        // Only this obra's items, ordered by their item number field.
        val items = Repo.data.cronograma.filter { it.obraId == obra.id }.sortedBy { it.item }
        if (items.isEmpty()) {
            EmptyState(Icons.Outlined.CalendarMonth, "Sin cronograma", "Genéralo a partir de las actividades de la obra")
            // Sin actividades cargadas se usa la lista estándar.
            A7Button("Generar cronograma") { generarCronogramaNativo(obra, obra.actividades.ifEmpty { ACTIVIDADES_DEFAULT }) }
        }
        items.forEach { c ->
            A7Card {
                // Chips: "critica" comes first when the item is critical, followed by its estado.
                EncabezadoCard("${c.item}. ${c.actividad}", "${fdate(c.inicio)} – ${fdate(c.fin)}", *listOfNotNull("critica".takeIf { c.critica }, c.estado).toTypedArray())
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Green only at 100% or more; anything lower is red.
                    A7Progress(c.avance, if (c.avance >= 100) A7Green else A7Red, Modifier.weight(1f))
                    Text("  ${c.avance}%", fontSize = 12.sp, fontWeight = FontWeight.Bold, color = A7Ink)
                }
                // Opens the follow-up form for this item; the early return above then replaces the
                // screen.
                TextButton({ seguir = c }) { Text("Registrar seguimiento") }
            }
        }
    }
}

/**
 * The form opens with today's date, both checkboxes on, and the item's current progress.
 */
@Composable
private fun SeguimientoForm(c: CronogramaItem, onClose: () -> Unit) {
    val ctx = LocalContext.current
    var fecha by remember { mutableStateOf(hoy()) }
    var realizado by remember { mutableStateOf(true) }
    var coincide by remember { mutableStateOf(true) }
    var obs by remember { mutableStateOf("") }
    var avance by remember { mutableStateOf(c.avance.toString()) }
    FormColumn("Seguimiento", onClose) {
        Text("${c.item}. ${c.actividad}", fontWeight = FontWeight.SemiBold, color = A7Ink)
        Field("Fecha", fecha) { fecha = it }
        Row(verticalAlignment = Alignment.CenterVertically) { Checkbox(realizado, { realizado = it }); Text("Realizado", color = A7Ink, fontSize = 13.sp) }
        Row(verticalAlignment = Alignment.CenterVertically) { Checkbox(coincide, { coincide = it }); Text("Coincide con lo programado", color = A7Ink, fontSize = 13.sp) }
        OutlinedTextField(obs, { obs = it }, label = { Text("Observación") }, modifier = Modifier.fillMaxWidth())
        // Digits only, so negative or decimal values can't be typed.
        Field("Nuevo avance %", avance) { avance = it.filter(Char::isDigit) }
        // El avance del ítem y su estado (pendiente, en_proceso, cumplido) siguen al nuevo valor;
        // un campo vacío conserva el avance actual.
        A7Button("Guardar seguimiento") {
            // An empty or overflowing value keeps the item's avance; with no signed-in user, the
            // author id is empty.
            Repo.addSeguimiento(Seguimiento("SEG-" + System.currentTimeMillis(), c.obraId, c.id, fecha, realizado, coincide, obs, Repo.user?.id.orEmpty()),
                avance.toIntOrNull() ?: c.avance)
            // Notifies with the activity name, then closes back to the list.
            Notifier.notify(ctx, "Seguimiento registrado", c.actividad)
            onClose()
        }
    }
}
