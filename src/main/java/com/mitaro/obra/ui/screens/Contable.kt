/*
 * Shows the accounting screen, with one tab that totals spending per obra against its contract
 * value and another that lists accounting movements and opens a form to record new ones. Every
 * figure is read straight from Repo on each composition, and nothing is cached. The screen holds
 * two pieces of state: the selected tab, and dialogTipo, which is non-null while the recording
 * dialog is open. ContableDialog keeps its own form state and hands those state holders to
 * ContableSaveAction for the confirm click and to ContableValorChanged for the amount field.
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalance
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mitaro.obra.data.ContableDoc
import com.mitaro.obra.data.Obra
import com.mitaro.obra.data.Repo
import com.mitaro.obra.nav.Navigator
import com.mitaro.obra.ui.fdate
import com.mitaro.obra.ui.hoy
import com.mitaro.obra.ui.money
import com.mitaro.obra.ui.components.A7Card
import com.mitaro.obra.ui.components.A7Progress
import com.mitaro.obra.ui.components.Badge
import com.mitaro.obra.ui.components.EmptyState
import com.mitaro.obra.ui.theme.*

@Composable
fun ContableScreen(nav: Navigator) {
    // The index comes from the TabRow list below, where 0 is Balance and 1 is Registrar; the when
    // uses else, so any value other than 0 shows Registrar.
    var tab by remember { mutableStateOf(0) }
    // While this is non-null, ContableDialog is drawn with this value as its tipo, and the
    // dialog's onDismiss sets it back to null.
    var dialogTipo by remember { mutableStateOf<String?>(null) } // factura | corte_mano_obra | nomina | doc_equivalente
    // A null value puts both tabs in all-obras mode; a non-null value narrows the balance cards
    // and the movement list to that one obra.
    val obraActiva = Repo.activeObraId
    // With no active obra, only obras whose estado, lowercased and with "_" read as a space (as
    // estadoColors does), starts with "en ejecu" are shown, so "en_ejecucion" counts too.
    // With one active, only that obra is shown, and the list is empty if it cannot be found.
    val obras = if (obraActiva == null) Repo.data.obras.filter { it.estado.lowercase().replace("_", " ").startsWith("en ejecu") } else listOfNotNull(Repo.obra(obraActiva))

    // Padding is applied after verticalScroll, so the 16.dp inset scrolls along with the content
    // rather than staying fixed at the edges.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Balance contable", color = A7Ink, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
        Text("Compras, caja menor, cortes y nómina contra el valor del contrato", color = A7TextMuted, fontSize = 13.sp)

        TabRow(selectedTabIndex = tab, containerColor = A7Surface, contentColor = A7Red) {
            listOf("Balance", "Registrar").forEachIndexed { i, l ->
                Tab(selected = tab == i, onClick = { tab = i }, text = { Text(l, fontWeight = FontWeight.Bold, fontSize = 13.sp) })
            }
        }

        when (tab) {
            // ── BALANCE POR OBRA ──
            0 -> {
                // The EmptyState does not replace the rest of the branch, so the footnote below
                // still appears when there are no cards.
                if (obras.isEmpty()) EmptyState(Icons.Outlined.AccountBalance, "Sin obras", "No hay obras en ejecución para mostrar balance")
                obras.forEach { o -> BalanceCard(o) }
                Text("Las órdenes de compra son control interno y no afectan el balance; el gasto real entra con las facturas.", color = A7TextFaint, fontSize = 11.5.sp)
            }

            // ── REGISTRAR ──
            else -> {
                Button(onClick = { dialogTipo = "factura" }, modifier = Modifier.fillMaxWidth().height(46.dp), shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = A7Red)) { Text("+ Cargar factura") }
                Button(onClick = { dialogTipo = "corte_mano_obra" }, modifier = Modifier.fillMaxWidth().height(46.dp), shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = A7Navy)) { Text("+ Corte de mano de obra") }
                Button(onClick = { dialogTipo = "nomina" }, modifier = Modifier.fillMaxWidth().height(46.dp), shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = A7Navy)) { Text("+ Registrar nómina") }
                Button(onClick = { dialogTipo = "doc_equivalente" }, modifier = Modifier.fillMaxWidth().height(46.dp), shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = A7Navy)) { Text("+ Doc. equivalente") }
                // With an active obra only its movements are kept; otherwise movements of every
                // obra are mixed together, newest fecha first.
                val movs = Repo.data.contable.filter { obraActiva == null || it.obraId == obraActiva }.sortedByDescending { it.fecha }
                if (movs.isEmpty()) EmptyState(Icons.Outlined.ReceiptLong, "Sin movimientos", "Registra cortes, nómina o documentos equivalentes")
                // The obra name is printed on each card only in all-obras mode, since that is the
                // only case where the list mixes obras.
                movs.forEach { c -> MovimientoCard(c, showObra = obraActiva == null) }
            }
        }
        Spacer(Modifier.height(30.dp))
    }

    // The !! is needed because Kotlin cannot smart-cast a delegated local var, even right after
    // the null check.
    if (dialogTipo != null) ContableDialog(dialogTipo!!, onDismiss = { dialogTipo = null })
}

/**
 * Contract value and spending are computed per obra: caja menor comes from its own list, and the
 * other four categories come from contable entries matched by exact tipo. An entry whose tipo is
 * none of these four is left out of the totals. For example, a contract of 100,000,000 with
 * 87,500,000 spent gives disponible 12,500,000 in green and pct 87, which is drawn in red because
 * it is above 85. A contract value of 0 or less gives pct 0.
 */
@Composable
private fun BalanceCard(o: Obra) {
    val contrato = o.valorContrato
    val factLiq = Repo.data.contable.filter { it.obraId == o.id && it.tipo == "factura" }.sumOf { it.valor }
    val caja = Repo.data.cajaMenor.filter { it.obraId == o.id }.sumOf { it.valor }
    val cortes = Repo.data.contable.filter { it.obraId == o.id && it.tipo == "corte_mano_obra" }.sumOf { it.valor }
    val nomina = Repo.data.contable.filter { it.obraId == o.id && it.tipo == "nomina" }.sumOf { it.valor }
    val equiv = Repo.data.contable.filter { it.obraId == o.id && it.tipo == "doc_equivalente" }.sumOf { it.valor }
    val gastado = factLiq + caja + cortes + nomina + equiv
    val disponible = contrato - gastado
    val pct = if (contrato > 0) ((gastado * 100) / contrato).toInt() else 0

    A7Card {
        Text(o.nombre, color = A7Ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(10.dp))
        BalanceRow("Valor del contrato", money(contrato), bold = true)
        Spacer(Modifier.height(6.dp))
        BalanceRow("Facturas", "− " + money(factLiq))
        BalanceRow("Caja menor", "− " + money(caja))
        BalanceRow("Cortes de mano de obra", "− " + money(cortes))
        BalanceRow("Nómina", "− " + money(nomina))
        BalanceRow("Docs. equivalentes", "− " + money(equiv))
        Spacer(Modifier.height(8.dp)); HorizontalDivider(color = A7Line); Spacer(Modifier.height(8.dp))
        BalanceRow("Total gastado", money(gastado), bold = true)
        BalanceRow("Disponible", money(disponible), bold = true, color = if (disponible >= 0) A7Green else A7Red)
        Spacer(Modifier.height(10.dp))
        A7Progress(pct, if (pct > 85) A7Red else A7Blue)
        Spacer(Modifier.height(6.dp))
        Text("$pct% ejecutado", color = A7TextMuted, fontSize = 12.sp)
    }
}

/**
 * The label takes weight(1f), so it fills the free width and keeps the value pushed to the right
 * edge at its natural width. The bold flag changes the label's colour and the weight of both
 * texts, while color applies only to the value.
 */
@Composable
private fun BalanceRow(label: String, value: String, bold: Boolean = false, color: Color = A7Ink) {
    Row(Modifier.fillMaxWidth().padding(vertical = 3.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = if (bold) A7Ink else A7TextMuted, fontSize = 13.sp, fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal, modifier = Modifier.weight(1f))
        Text(value, color = color, fontSize = 13.5.sp, fontWeight = if (bold) FontWeight.Bold else FontWeight.SemiBold)
    }
}

/**
 * Any tipo other than the first three falls to the Doc. equivalente badge. An author or obra that
 * Repo cannot find is shown as "—".
 */
@Composable
private fun MovimientoCard(c: ContableDoc, showObra: Boolean) {
    val (label, bg, fg) = when (c.tipo) {
        "factura" -> Triple("Factura", A7GreenBg, A7Green)
        "corte_mano_obra" -> Triple("Corte mano de obra", A7BlueBg, A7Blue)
        "nomina" -> Triple("Nómina", A7VioletBg, A7Violet)
        else -> Triple("Doc. equivalente", A7AmberBg, A7Amber)
    }
    A7Card {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Badge(label, bg, fg)
            Text(money(c.valor), color = A7Ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(8.dp))
        Text(c.descripcion, color = A7Ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Text(fdate(c.fecha) + " · " + (Repo.usuario(c.autorId)?.nombre ?: "—"), color = A7TextFaint, fontSize = 12.sp)
        if (showObra) { Spacer(Modifier.height(4.dp)); Text(Repo.obra(c.obraId)?.nombre ?: "—", color = A7TextMuted, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold) }
    }
}

/**
 * The form state is remembered only while this dialog is composed. Because the screen drops the
 * dialog when dialogTipo becomes null, each time it is reopened it starts with an empty
 * description and amount and today's date.
 */
@Composable
private fun ContableDialog(tipo: String, onDismiss: () -> Unit) {
    val obras = Repo.data.obras
    // The obra defaults to the active obra, then to the first obra in the list, then to an empty
    // string when there are no obras at all.
    val obraIdState = remember { mutableStateOf(Repo.activeObraId ?: obras.firstOrNull()?.id ?: "") }
    val descripcionState = remember { mutableStateOf("") }
    val valorState = remember { mutableStateOf("") }
    val fechaState = remember { mutableStateOf(hoy()) }
    // These delegates read and write the same state objects that are passed to ContableSaveAction
    // and ContableValorChanged, so a change made through any one of them is seen by the others.
    var obraId by obraIdState
    var descripcion by descripcionState
    var valor by valorState
    var fecha by fechaState
    val titulo = when (tipo) {
        "factura" -> "Cargar factura"
        "corte_mano_obra" -> "Registrar corte de mano de obra"
        "nomina" -> "Registrar nómina"
        else -> "Registrar doc. equivalente"
    }
    // The confirm button is enabled only when the description and the amount are both non-blank;
    // obraId and fecha are not checked before it can be pressed.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = ContableSaveAction(tipo, onDismiss, obraIdState, descripcionState, valorState, fechaState), enabled = descripcion.isNotBlank() && valor.isNotBlank(), colors = ButtonDefaults.buttonColors(containerColor = A7Red)) { Text("Registrar") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } },
        title = { Text(titulo) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The dropdown receives the obras as id-to-name pairs together with the current
                // id, and a selection writes the chosen id back into obraId.
                Dropdown("Obra", obras.map { it.id to it.nombre }, obraId) { obraId = it }
                OutlinedTextField(descripcion, { descripcion = it }, label = { Text("Descripción") }, modifier = Modifier.fillMaxWidth())
                // Only digits are kept as typed, so "1.250.000" is stored as 1250000. Too many
                // digits to fit a Long are stored as 0.
                OutlinedTextField(valor, ContableValorChanged(valorState), label = { Text("Valor COP") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
                // The date is kept as free text exactly as typed, and only the label suggests the
                // AAAA-MM-DD layout.
                OutlinedTextField(fecha, { fecha = it }, label = { Text("Fecha (AAAA-MM-DD)") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
            }
        },
    )
}
