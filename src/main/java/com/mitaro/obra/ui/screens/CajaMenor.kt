/*
 * Shows the petty-cash expenses of the active obra (or of every obra when none is active), with
 * totals, and lets the user add one through a form that replaces the list. CajaMenorScreen reads
 * Repo.data.cajaMenor on each composition, filters and sorts it, derives three figures for the
 * stat cards and draws one card per expense. Tapping the floating button sets showForm, which
 * swaps in NewGastoCajaForm. Saving builds a CajaMenorGasto, passes it to Repo.addCajaMenor,
 * raises a notification and calls onClose, which returns to the list.
 */
package com.mitaro.obra.ui.screens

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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mitaro.obra.data.CajaMenorGasto
import com.mitaro.obra.data.Repo
import com.mitaro.obra.device.Notifier
import com.mitaro.obra.nav.Navigator
import com.mitaro.obra.ui.money
import com.mitaro.obra.ui.fdate
import com.mitaro.obra.ui.hoy
import com.mitaro.obra.ui.components.A7Card
import com.mitaro.obra.ui.components.EmptyState
import com.mitaro.obra.ui.components.StatCard
import com.mitaro.obra.ui.theme.A7Amber
import com.mitaro.obra.ui.theme.A7AmberBg
import com.mitaro.obra.ui.theme.A7Blue
import com.mitaro.obra.ui.theme.A7BlueBg
import com.mitaro.obra.ui.theme.A7Ink
import com.mitaro.obra.ui.theme.A7Red
import com.mitaro.obra.ui.theme.A7RedBg
import com.mitaro.obra.ui.theme.A7TextFaint
import com.mitaro.obra.ui.theme.A7TextMuted

// Registro de gastos menores (transportes, consumibles…) por obra, vía Repo.addCajaMenor.

private val CATEGORIAS_CAJA = listOf(
    "Transporte", "Consumibles", "Alimentación", "Papelería", "Herramienta menor", "Otros",
)

@Composable
fun CajaMenorScreen(nav: Navigator) {
    // Local UI state only, so the form is closed again whenever this screen leaves composition.
    var showForm by remember { mutableStateOf(false) }
    // The early return means the list and the floating button are not composed at all while the
    // form is open; onClose is the only way back.
    if (showForm) { NewGastoCajaForm { showForm = false }; return }

    // A null activeObraId means no obra filter, so every expense of every obra is listed and each
    // card also shows its obra name.
    val obraActiva = Repo.activeObraId
    // Newest first by comparing fecha strings, which gives date order only if fecha sorts
    // lexically.
    val gastos = Repo.data.cajaMenor
        .filter { obraActiva == null || it.obraId == obraActiva }
        .sortedByDescending { it.fecha }
    // Sums all listed expenses, so with no active obra this is the total across all obras.
    val total = gastos.sumOf { it.valor }
    // Keeps the first seven characters of hoy(); esteMes then counts an expense when its fecha
    // begins with the same seven characters, which relies on hoy() and stored fechas sharing one
    // format.
    val mes = hoy().take(7)
    val esteMes = gastos.filter { it.fecha.startsWith(mes) }.sumOf { it.valor }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("Caja menor", color = A7Ink, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
            Text("Gastos menores por obra registrados por el equipo de campo",
                color = A7TextMuted, fontSize = 13.sp)

            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                StatCard("Total gastado", money(total), Icons.Outlined.Payments, A7Red, A7RedBg, Modifier.weight(1f))
                StatCard("Gastos", gastos.size.toString(), Icons.Outlined.ReceiptLong, A7Blue, A7BlueBg, Modifier.weight(1f))
                StatCard("Este mes", money(esteMes), Icons.Outlined.Schedule, A7Amber, A7AmberBg, Modifier.weight(1f))
            }

            // The empty state is drawn above the loop, which then draws nothing, so the stat cards
            // still show 0 totals.
            if (gastos.isEmpty()) EmptyState(Icons.Outlined.Payments, "Sin gastos", "Registra el primer gasto de caja menor")

            // The author line is blank, and therefore hidden, when Repo.usuario returns null or a
            // user with a blank name.
            gastos.forEach { g ->
                val autor = Repo.usuario(g.autorId)?.nombre ?: ""
                A7Card {
                    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
                        Column(Modifier.weight(1f)) {
                            Text(g.concepto, color = A7Ink, fontSize = 14.5.sp, fontWeight = FontWeight.Bold)
                            Text("${g.categoria} · ${fdate(g.fecha)}", color = A7TextFaint, fontSize = 12.sp)
                        }
                        Text(money(g.valor), color = A7Ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    }
                    // The obra name is shown only in the all-obras view; an obraId with no
                    // matching obra shows "—".
                    if (obraActiva == null) {
                        Spacer(Modifier.height(6.dp))
                        Text(Repo.obra(g.obraId)?.nombre ?: "—", color = A7TextMuted, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold)
                    }
                    if (autor.isNotBlank()) {
                        Spacer(Modifier.height(4.dp))
                        Text(autor, color = A7TextFaint, fontSize = 12.sp)
                    }
                    if (g.observaciones.isNotBlank()) {
                        Spacer(Modifier.height(4.dp))
                        Text(g.observaciones, color = A7TextMuted, fontSize = 12.5.sp)
                    }
                }
            }
            // Extra bottom space so the last card can scroll clear of the floating button at the
            // bottom end.
            Spacer(Modifier.height(70.dp))
        }
        FloatingActionButton(onClick = { showForm = true },
            modifier = Modifier.align(Alignment.BottomEnd).padding(20.dp),
            containerColor = A7Red, contentColor = Color.White) {
            Icon(Icons.Filled.Add, null, modifier = Modifier.size(28.dp))
        }
    }
}

/**
 * The form keeps its own field state and writes to Repo only when saved; closing without saving
 * discards every field.
 */
@Composable
private fun NewGastoCajaForm(onClose: () -> Unit) {
    val ctx = LocalContext.current
    val obras = Repo.data.obras
    // Defaults to the active obra, then to the first obra, then to an empty id, which the save
    // check rejects.
    var obraId by remember { mutableStateOf(Repo.activeObraId ?: obras.firstOrNull()?.id ?: "") }
    var concepto by remember { mutableStateOf("") }
    var categoria by remember { mutableStateOf(CATEGORIAS_CAJA[0]) }
    var valor by remember { mutableStateOf("") }
    var observaciones by remember { mutableStateOf("") }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClose) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) }
            Text("Nuevo gasto de caja menor", color = A7Ink, fontSize = 19.sp, fontWeight = FontWeight.Bold)
        }
        // Options are (id, nombre) pairs, so obraId holds an obra id, while categoria below holds
        // the label itself.
        Dropdown("Obra", obras.map { it.id to it.nombre }, obraId) { obraId = it }
        OutlinedTextField(concepto, { concepto = it }, label = { Text("Concepto") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
        Dropdown("Categoría", CATEGORIAS_CAJA.map { it to it }, categoria) { categoria = it }
        // Only digits are kept, so typing "12.500" stores "12500"; the value is whole pesos with
        // no separator or sign.
        OutlinedTextField(valor, { valor = it.filter(Char::isDigit) }, label = { Text("Valor (COP)") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
        OutlinedTextField(observaciones, { observaciones = it }, label = { Text("Observaciones") }, modifier = Modifier.fillMaxWidth())
        A7Card {}
        // The button needs concepto and valor, but the click also needs a non-blank obraId; with
        // no obra it does nothing and the form stays open.
        Button(onClick = {
            if (obraId.isNotBlank() && concepto.isNotBlank()) {
                // The id is "CAJ-" plus the current epoch milliseconds. A digits-only valor too
                // large for a Long gives null from toLongOrNull, so the expense is saved as 0.
                // With no logged-in user the autor id is empty.
                Repo.addCajaMenor(CajaMenorGasto(
                    "CAJ-" + System.currentTimeMillis(), obraId, hoy(), concepto, categoria,
                    valor.toLongOrNull() ?: 0L, Repo.user?.id.orEmpty(), "", observaciones,
                ))
                // Runs after the expense is added, with concepto as the message; onClose then
                // shows the list again.
                Notifier.notify(ctx, "Caja menor", concepto)
                onClose()
            }
        }, enabled = concepto.isNotBlank() && valor.isNotBlank(),
            modifier = Modifier.fillMaxWidth().height(50.dp),
            shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = A7Red)) {
            Text("Guardar gasto", fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(30.dp))
    }
}
