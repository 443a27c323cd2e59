/*
 * Shows tools and equipment for the active obra, or for all obras when none is active, with their
 * transfers in a second tab. A tool card opens TrasladoDialog to move it to another obra. The
 * transfers tab offers GenerarTrasladoForm, which does the same with a tool picker, and
 * NewInventarioForm adds a tool. Form state lives in remembered MutableState objects that are
 * passed to handler classes such as TrasladoDialogConfirmAction, which make the Repo calls.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Handyman
import androidx.compose.material.icons.outlined.LocalShipping
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mitaro.obra.data.InventarioItem
import com.mitaro.obra.data.Repo
import com.mitaro.obra.device.Notifier
import com.mitaro.obra.nav.Navigator
import com.mitaro.obra.ui.fdate
import com.mitaro.obra.ui.hoy
import com.mitaro.obra.ui.components.A7Card
import com.mitaro.obra.ui.components.EmptyState
import com.mitaro.obra.ui.theme.A7Ink
import com.mitaro.obra.ui.theme.A7Red
import com.mitaro.obra.ui.theme.A7Surface
import com.mitaro.obra.ui.theme.A7TextFaint
import com.mitaro.obra.ui.theme.A7TextMuted

// Herramientas y equipos por obra, y sus traslados entre obras.

@Composable
fun InventarioScreen(nav: Navigator) {
    // 0 shows tools and 1 shows transfers; it is remembered here, so it survives opening and
    // closing the new-tool form.
    val tab = remember { mutableStateOf(0) }
    // Herramienta cuyo diálogo de traslado está abierto (null = cerrado).
    val trasladoItem = remember { mutableStateOf<InventarioItem?>(null) }

    // null means no active obra, and every tool and transfer is then listed.
    val obraActiva = Repo.activeObraId
    val items = Repo.data.inventario.filter { obraActiva == null || it.obraId == obraActiva }
    // Un traslado pertenece a la obra activa si sale de ella o llega a ella.
    val traslados = Repo.data.traslados.filter { obraActiva == null || it.obraOrigenId == obraActiva || it.obraDestinoId == obraActiva }

    // El formulario reemplaza la pantalla; la pestaña elegida queda guardada arriba. El botón flotante
    // (nueva herramienta) solo está en la pestaña de herramientas.
    ListaConBoton("Inventario por obra", "Herramientas y equipos de cada obra, y sus traslados",
        "Nueva herramienta".takeIf { tab.value == 0 }, { NewInventarioForm(onClose = it) }) {
        // Each tab's click handler receives the tab state.
        TabRow(selectedTabIndex = tab.value, containerColor = A7Surface, contentColor = A7Red) {
            Tab(selected = tab.value == 0, onClick = InventarioSelectTabZero(tab), text = { Text("Herramientas", fontWeight = FontWeight.Bold, fontSize = 13.sp) })
            Tab(selected = tab.value == 1, onClick = InventarioSelectTabOne(tab), text = { Text("Traslados", fontWeight = FontWeight.Bold, fontSize = 13.sp) })
        }

        // Tab 1 shows the transfer form followed by the transfer list.
        if (tab.value == 0) {
            if (items.isEmpty()) EmptyState(Icons.Outlined.Handyman, "Sin herramientas", "Registra la primera herramienta de la obra")
            items.forEach { item ->
                A7Card {
                    // Subtitle: the category, then the quantity and unit.
                    EncabezadoCard(item.herramienta, "${item.categoria} · ${item.cantidad} ${item.und}", item.estado)
                    // Sin obra activa se listan todas, y cada tarjeta nombra la suya.
                    if (obraActiva == null) Text(Repo.obra(item.obraId)?.nombre ?: "—", color = A7TextMuted, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold)
                    if (item.serial.isNotBlank()) Text("Serial: ${item.serial}", color = A7TextFaint, fontSize = 12.sp)
                    if (item.observaciones.isNotBlank()) Text(item.observaciones, color = A7TextMuted, fontSize = 12.5.sp)
                    // Sets trasladoItem to this tool, which opens the dialog composed at the
                    // bottom of the screen.
                    TextButton(onClick = InventarioOpenTraslado(item, trasladoItem)) { Text("Trasladar", color = A7Red, fontWeight = FontWeight.SemiBold) }
                }
            }
        } else {
            // Receives the same filtered tools, so with an active obra only that obra's tools can
            // be picked.
            GenerarTrasladoForm(items)
            if (traslados.isEmpty()) EmptyState(Icons.Outlined.LocalShipping, "Sin traslados")
            traslados.forEach { t ->
                A7Card {
                    // An obra that can't be found shows its raw id instead of a name.
                    EncabezadoCard(t.herramienta, "${Repo.obra(t.obraOrigenId)?.nombre ?: t.obraOrigenId} → ${Repo.obra(t.obraDestinoId)?.nombre ?: t.obraDestinoId}", t.estado)
                    // The responsible's name is blank when the user isn't found.
                    Text("${fdate(t.fecha)} · ${t.cantidad} und · ${Repo.usuario(t.responsableId)?.nombre ?: ""}", color = A7TextFaint, fontSize = 12.sp)
                    if (t.observaciones.isNotBlank()) Text(t.observaciones, color = A7TextMuted, fontSize = 12.5.sp)
                }
            }
        }
    }

    // Composed after the list, so the dialog is drawn on top; closing clears the state, which
    // removes the dialog.
    trasladoItem.value?.let { TrasladoDialog(it, onClose = { trasladoItem.value = null }) }
}

// Traslado desde la tarjeta de la herramienta: el destino se elige entre las otras obras.
@Composable
private fun TrasladoDialog(item: InventarioItem, onClose: () -> Unit) {
    val ctx = LocalContext.current
    // Destinations exclude the tool's own obra; with a single obra this list is empty.
    val otras = Repo.data.obras.filter { it.id != item.obraId }
    // Defaults to the first other obra, or blank when there is none, which keeps the confirm
    // button disabled.
    val destino = remember { mutableStateOf(otras.firstOrNull()?.id ?: "") }
    // Starts at the tool's full quantity; the dialog leaves composition when closed, so reopening
    // it resets these values.
    val cant = remember { mutableStateOf(item.cantidad.toString()) }
    val obs = remember { mutableStateOf("") }
    // Tapping outside or pressing Cancelar closes the dialog without saving.
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = {
            Button(onClick = TrasladoDialogConfirmAction(item, ctx, onClose, destino, cant, obs), enabled = destino.value.isNotBlank(),
                colors = ButtonDefaults.buttonColors(containerColor = A7Red)) { Text("Confirmar traslado") }
        },
        dismissButton = { TextButton(onClick = onClose) { Text("Cancelar") } },
        title = { Text("Trasladar ${item.herramienta}") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each input handler receives the state it writes.
                Dropdown("Obra destino", otras.map { it.id to it.nombre }, destino.value, TrasladoDestinoSelected(destino))
                Field("Cantidad", cant.value, onChange = TrasladoCantChanged(cant))
                OutlinedTextField(obs.value, TrasladoObsChanged(obs), label = { Text("Observaciones") }, modifier = Modifier.fillMaxWidth())
            }
        },
    )
}

// Generar traslado: el botón pide un destino; sin herramienta elegida no hace nada.
@Composable
private fun GenerarTrasladoForm(items: List<InventarioItem>) {
    // This state lives only while the form is composed, so switching to the tools tab discards it.
    val ctx = LocalContext.current
    val itemId = remember { mutableStateOf("") }
    val destino = remember { mutableStateOf("") }
    val cant = remember { mutableStateOf("1") }
    val obs = remember { mutableStateOf("") }
    // Recomputed on each composition; null when nothing is picked or when the picked tool is no
    // longer in items.
    val itemSel = items.firstOrNull { it.id == itemId.value }
    A7Card {
        Text("Nuevo traslado", color = A7Ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Dropdown("Herramienta", items.map { it.id to it.herramienta }, itemId.value, GenerarTrasladoItemSelected(itemId))
            // With no tool picked, itemSel is null and every obra is offered; the button below
            // also requires a destination different from the tool's obra, because a destination
            // picked first may match a tool chosen afterwards.
            Dropdown("Obra destino", Repo.data.obras.filter { it.id != itemSel?.obraId }.map { it.id to it.nombre }, destino.value, GenerarTrasladoDestinoSelected(destino))
            Field("Cantidad", cant.value, onChange = GenerarTrasladoCantChanged(cant))
            OutlinedTextField(obs.value, GenerarTrasladoObsChanged(obs), label = { Text("Observaciones") }, modifier = Modifier.fillMaxWidth())
            // Tras registrar, el formulario queda en blanco para el siguiente traslado.
            A7Button("Generar traslado", destino.value.isNotBlank() && destino.value != itemSel?.obraId,
                onClick = GenerarTrasladoConfirmAction(itemSel, ctx, { itemId.value = ""; destino.value = ""; cant.value = "1"; obs.value = "" }, destino, cant, obs))
        }
    }
}

/**
 * Adds one tool to the chosen obra with a time-based id, today's entry date, and the signed-in
 * user as responsible, or an empty id when no one is signed in.
 */
@Composable
private fun NewInventarioForm(onClose: () -> Unit) {
    val ctx = LocalContext.current
    val obras = Repo.data.obras
    // Starts on the active obra, otherwise the first one, otherwise blank.
    var obraId by remember { mutableStateOf(Repo.activeObraId ?: obras.firstOrNull()?.id ?: "") }
    var herramienta by remember { mutableStateOf("") }
    var categoria by remember { mutableStateOf("") }
    var cantidad by remember { mutableStateOf("1") }
    var und by remember { mutableStateOf("Und") }
    var serial by remember { mutableStateOf("") }
    var observaciones by remember { mutableStateOf("") }

    FormColumn("Nueva herramienta", onClose) {
        Dropdown("Obra", obras.map { it.id to it.nombre }, obraId) { obraId = it }
        Field("Herramienta", herramienta) { herramienta = it }
        Field("Categoría", categoria) { categoria = it }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier.fillMaxWidth()) {
            // Solo dígitos; vacía o desbordada se guarda como 1.
            Field("Cantidad", cantidad, Modifier.weight(1f)) { cantidad = it.filter(Char::isDigit) }
            Field("Unidad", und, Modifier.weight(1f)) { und = it }
        }
        Field("Serial", serial) { serial = it }
        OutlinedTextField(observaciones, { observaciones = it }, label = { Text("Observaciones") }, modifier = Modifier.fillMaxWidth())
        // Sin obra el toque no hace nada.
        A7Button("Guardar herramienta", herramienta.isNotBlank()) {
            if (obraId.isNotBlank()) {
                Repo.addInventario(InventarioItem(
                    "INV-" + System.currentTimeMillis(), obraId, herramienta, categoria, cantidad.toIntOrNull() ?: 1, und,
                    responsableId = Repo.user?.id.orEmpty(), fechaIngreso = hoy(), serial = serial, observaciones = observaciones,
                ))
                // The notification names the tool and its obra, or blank if the obra isn't found.
                Notifier.notify(ctx, "Inventario", "$herramienta · ${Repo.obra(obraId)?.nombre ?: ""}")
                onClose()
            }
        }
    }
}
