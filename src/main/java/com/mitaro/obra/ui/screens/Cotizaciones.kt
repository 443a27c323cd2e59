/*
 * Lists client quotations and builds new ones. totalesCot turns a Cotizacion's items and
 * percentages into direct cost, A, I, U, IVA and total. The list shows that total on each card,
 * and the form recomputes it on every keystroke from a draft Cotizacion built from the remembered
 * fields. Saving gives the draft a time-based id and hands it to Repo.addCotizacion, then notifies
 * and closes the form.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ReceiptLong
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mitaro.obra.data.CotItem
import com.mitaro.obra.data.Cotizacion
import com.mitaro.obra.data.Repo
import com.mitaro.obra.device.Notifier
import com.mitaro.obra.nav.Navigator
import com.mitaro.obra.ui.components.A7Card
import com.mitaro.obra.ui.components.EmptyState
import com.mitaro.obra.ui.fdate
import com.mitaro.obra.ui.hoy
import com.mitaro.obra.ui.theme.A7Ink

// Cotizaciones a clientes: ítems por capítulo, AIU e IVA (Repo.addCotizacion, estado "borrador").

data class TotalesCot(val directo: Long, val admin: Long, val imprev: Long, val utilidad: Long, val iva: Long, val total: Long)

/**
 * Costo directo = Σ cant × vUnit; A, I y U son su porcentaje del costo directo. El IVA va sobre la
 * utilidad cuando hay algún % de AIU, si no sobre el costo directo. Total = la suma de todo.
 */
fun totalesCot(c: Cotizacion): TotalesCot {
    /**
     * Sum of cant × vUnit in floating point, rounded once at the end: 2 × 1500.5 + 1 × 100 = 3101.
     */
    val directo = Math.round(c.items.sumOf { it.cant * it.vUnit })
    val a = porcentaje(directo, c.aiuAdmin)
    val i = porcentaje(directo, c.aiuImprev)
    val u = porcentaje(directo, c.aiuUtilidad)
    /**
     * Example: directo 1,000,000 with AIU 10/5/5 and IVA 19 gives A 100,000, I 50,000, U 50,000
     * and IVA 9,500 on U, for a total of 1,209,500; with AIU 0/0/0, IVA is 190,000 on directo and
     * the total is 1,190,000.
     */
    val conAiu = c.aiuAdmin > 0 || c.aiuImprev > 0 || c.aiuUtilidad > 0
    val iva = porcentaje(if (conAiu) u else directo, c.iva)
    return TotalesCot(directo, a, i, u, iva, directo + a + i + u + iva)
}

/**
 * Recomposes from Repo.data, so a newly added quotation appears in place by its fecha, newest
 * first.
 */
@Composable
fun CotizacionesScreen(nav: Navigator) {
    // Una cotización no pertenece a una obra registrada (obra es texto libre): se listan todas.
    val cotizaciones = Repo.data.cotizaciones.sortedByDescending { it.fecha }

    // The form slot receives the close callback that NewCotizacionForm calls after saving.
    ListaConBoton("Cotizaciones", "Presupuestos a clientes con AIU e IVA", "Nueva cotización", { NewCotizacionForm(it) }) {
        if (cotizaciones.isEmpty()) EmptyState(Icons.Outlined.ReceiptLong, "Sin cotizaciones", "Crea la primera cotización")

        cotizaciones.forEach { c ->
            A7Card {
                // A blank obra shows a dash.
                EncabezadoCard("${c.numero} · ${c.cliente}", "${c.obra.ifBlank { "—" }} · ${fdate(c.fecha)}", c.estado)
                Spacer(Modifier.height(6.dp))
                // The total is not stored; it is recomputed from the items each time the card
                // composes.
                LineaTotal("Total", totalesCot(c).total, true)
            }
        }
    }
}

/**
 * Every field is remembered as text; numbers are parsed only when the draft is rebuilt.
 */
@Composable
private fun NewCotizacionForm(onClose: () -> Unit) {
    val ctx = LocalContext.current
    var cliente by remember { mutableStateOf("") }
    var obra by remember { mutableStateOf("") }
    var contacto by remember { mutableStateOf("") }
    var validez by remember { mutableStateOf("15") }
    var iva by remember { mutableStateOf("19") }
    // Kept as MutableState objects because the input handlers receive the state itself.
    val aiuAdmin = remember { mutableStateOf("") }
    val aiuImprev = remember { mutableStateOf("") }
    val aiuUtilidad = remember { mutableStateOf("") }
    var condiciones by remember { mutableStateOf("") }
    // Items of the draft; any change to this state recomposes the form and recomputes the totals.
    val items = remember { mutableStateOf(listOf<CotItem>()) }
    val capitulo = remember { mutableStateOf("") }
    val descripcion = remember { mutableStateOf("") }
    val und = remember { mutableStateOf("Und") }
    val cant = remember { mutableStateOf("") }
    val vUnit = remember { mutableStateOf("") }

    // El borrador se arma en cada cambio: de él salen los totales; al guardar recibe su id.
    val cot = Cotizacion(
        "", Repo.nextId("COT", Repo.data.cotizaciones.map { it.numero }), hoy(), cliente, obra, contacto,
        validez.toIntOrNull() ?: 0, iva.toIntOrNull() ?: 0, aiuAdmin.value.toIntOrNull() ?: 0,
        aiuImprev.value.toIntOrNull() ?: 0, aiuUtilidad.value.toIntOrNull() ?: 0, condiciones, "borrador", items.value,
    )
    // Recomputed on every composition, so the totals track each keystroke.
    val t = totalesCot(cot)

    FormColumn("Nueva cotización", onClose) {
        Field("Cliente", cliente) { cliente = it }
        Field("Obra / proyecto", obra) { obra = it }
        Field("Contacto", contacto) { contacto = it }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Only digits are kept; an empty or overflowing value becomes 0 in the draft.
            Field("Validez (días)", validez, Modifier.weight(1f)) { validez = it.filter(Char::isDigit) }
            Field("IVA %", iva, Modifier.weight(1f)) { iva = it.filter(Char::isDigit) }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Any AIU percentage above 0 moves IVA from the direct cost onto the utility (see
            // totalesCot).
            Field("Admin. %", aiuAdmin.value, Modifier.weight(1f), AiuAdminInput(aiuAdmin))
            Field("Imprev. %", aiuImprev.value, Modifier.weight(1f), AiuImprevInput(aiuImprev))
            Field("Utilidad %", aiuUtilidad.value, Modifier.weight(1f), AiuUtilidadInput(aiuUtilidad))
        }
        OutlinedTextField(condiciones, { condiciones = it }, label = { Text("Condiciones") }, modifier = Modifier.fillMaxWidth())

        A7Card {
            Text("Ítems", color = A7Ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            items.value.forEachIndexed { i, item ->
                FilaItem("${item.capitulo.ifBlank { "—" }} · ${item.descripcion}", detalleItem(item.cant, item.und, item.vUnit), RemoveItemAction(items, i))
            }
            Field("Capítulo", capitulo.value, onChange = CapituloInput(capitulo))
            Field("Descripción", descripcion.value, onChange = DescripcionInput(descripcion))
            CamposCantidad(und, cant, vUnit)
            OutlinedButton(AddItemAction(cant, vUnit, descripcion, items, capitulo, und), Modifier.padding(top = 8.dp)) { Text("Agregar ítem") }
            Spacer(Modifier.height(6.dp))
            LineaTotal("Costo directo", t.directo)
            // Labels show the parsed percentages, so an empty field reads 0%.
            LineaTotal("Administración (${cot.aiuAdmin}%)", t.admin)
            LineaTotal("Imprevistos (${cot.aiuImprev}%)", t.imprev)
            LineaTotal("Utilidad (${cot.aiuUtilidad}%)", t.utilidad)
            LineaTotal("IVA (${cot.iva}%)", t.iva)
            LineaTotal("Total", t.total, true)
        }

        // Enabled only with a client and at least one item.
        A7Button("Crear cotización", cliente.isNotBlank() && items.value.isNotEmpty()) {
            // The numero comes from the draft built in this composition; the id is time-based and
            // separate from it.
            Repo.addCotizacion(cot.copy(id = "COT-" + System.currentTimeMillis()))
            Notifier.notify(ctx, "Cotización", "${cot.numero} · $cliente")
            onClose()
        }
    }
}
