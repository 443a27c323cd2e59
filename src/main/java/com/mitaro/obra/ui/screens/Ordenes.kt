package com.mitaro.obra.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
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
import com.mitaro.obra.data.OCItem
import com.mitaro.obra.data.OrdenCompra
import com.mitaro.obra.data.Repo
import com.mitaro.obra.device.Notifier
import com.mitaro.obra.nav.Navigator
import com.mitaro.obra.ui.ago
import com.mitaro.obra.ui.components.A7Card
import com.mitaro.obra.ui.components.EmptyState
import com.mitaro.obra.ui.fdate
import com.mitaro.obra.ui.hoy
import com.mitaro.obra.ui.money
import com.mitaro.obra.ui.num
import com.mitaro.obra.ui.pretty
import com.mitaro.obra.ui.theme.A7Ink
import com.mitaro.obra.ui.theme.A7TextFaint
import com.mitaro.obra.ui.theme.A7TextMuted

// Órdenes de compra por obra: ítems, IVA y etapas (Repo.avanzarOC deja cada etapa en el historial).

/** Porcentaje redondeado al peso: porcentaje(3700, 19) = 703. */
internal fun porcentaje(base: Long, pct: Int): Long = Math.round(base * pct / 100.0)

/** (subtotal, IVA, total) de una OC: subtotal = Σ cant × vUnit, IVA = iva % del subtotal. */
fun totalesOC(items: List<OCItem>, iva: Int): Triple<Long, Long, Long> {
    val sub = Math.round(items.sumOf { it.cant * it.vUnit })
    val valorIva = porcentaje(sub, iva)
    return Triple(sub, valorIva, sub + valorIva)
}

private const val IVA_OC = 19

/** "2 Und × $ 1.500": cantidad, unidad y valor unitario de un ítem. */
internal fun detalleItem(cant: Double, und: String, vUnit: Long) = "${num(cant)} $und × ${money(vUnit)}"

/** Etapas siguientes según el estado: (etiqueta del botón, etapa). Aprobar y rechazar son del patrón. */
private fun siguientesEtapas(estado: String, patron: Boolean): List<Pair<String, String>> = when (estado) {
    "pendiente" -> if (patron) listOf("Aprobar" to "aprobada", "Rechazar" to "rechazada") else emptyList()
    "aprobada" -> listOf("Enviar a ferretería" to "enviada")
    "enviada" -> listOf("Marcar despachada" to "despachada")
    "despachada" -> listOf("Recibida completa" to "recibida", "Recibida parcial" to "parcial")
    "parcial" -> listOf("Recibida completa" to "recibida")
    else -> emptyList()
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun OrdenesScreen(nav: Navigator) {
    val ordenes = deLaObraActiva(Repo.data.ordenes, { it.obraId }) { it.fecha }
    val patron = Repo.role == "patron"

    ListaConBoton("Órdenes de compra", "Solicitud, aprobación y seguimiento de compras por obra", "Nueva orden", { NewOrdenForm(it) }) {
        if (ordenes.isEmpty()) EmptyState(Icons.Outlined.ShoppingCart, "Sin órdenes de compra", "Crea la primera orden de compra")

        ordenes.forEach { o ->
            A7Card {
                EncabezadoCard("${o.numero} · ${o.proveedor}", "${Repo.obra(o.obraId)?.nombre ?: "—"} · ${fdate(o.fecha)}", o.estado)
                Spacer(Modifier.height(8.dp))
                o.items.forEach { Text("${it.producto} · ${detalleItem(it.cant, it.und, it.vUnit)}", color = A7Ink, fontSize = 13.sp) }
                Spacer(Modifier.height(6.dp))
                ResumenOC(o.items, o.iva)
                o.historial.forEach { e ->
                    Text("${pretty(e.etapa)} · ${ago(e.fecha)} · ${e.por}", color = A7TextMuted, fontSize = 12.sp)
                }
                val etapas = siguientesEtapas(o.estado, patron)
                if (etapas.isNotEmpty()) FlowRow(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    etapas.forEach { (label, etapa) ->
                        OutlinedButton(onClick = if (etapa == "aprobada") ApproveOrdenAction(o)
                            else { { Repo.avanzarOC(o.id, etapa, Repo.user?.nombre ?: "") } }) { Text(label, fontSize = 12.sp) }
                    }
                }
            }
        }
    }
}

@Composable
private fun ResumenOC(items: List<OCItem>, iva: Int) {
    val (sub, valorIva, total) = totalesOC(items, iva)
    LineaTotal("Subtotal", sub)
    LineaTotal("IVA ($iva%)", valorIva)
    LineaTotal("Total", total, true)
}

/** Una línea de totales: etiqueta a la izquierda, valor en pesos a la derecha. */
@Composable
internal fun LineaTotal(label: String, valor: Long, bold: Boolean = false) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = A7TextMuted, fontSize = 13.sp)
        Text(money(valor), color = A7Ink, fontSize = 13.sp, fontWeight = if (bold) FontWeight.ExtraBold else FontWeight.SemiBold)
    }
}

/** Un ítem ya agregado con su botón de quitar. */
@Composable
internal fun FilaItem(titulo: String, detalle: String, onRemove: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(titulo, color = A7Ink, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold)
            Text(detalle, color = A7TextFaint, fontSize = 12.sp)
        }
        IconButton(onRemove) { Icon(Icons.Filled.Close, "Quitar") }
    }
}

/** Unidad, cantidad y valor unitario de un ítem nuevo. */
@Composable
internal fun CamposCantidad(und: MutableState<String>, cant: MutableState<String>, vUnit: MutableState<String>) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Field("Und", und.value, Modifier.weight(1f), UndInput(und))
        Field("Cant", cant.value, Modifier.weight(1f), CantInput(cant))
        Field("V. unit", vUnit.value, Modifier.weight(1.4f), VUnitInput(vUnit))
    }
}

@Composable
private fun NewOrdenForm(onClose: () -> Unit) {
    val ctx = LocalContext.current
    val obras = Repo.data.obras
    var obraId by remember { mutableStateOf(Repo.activeObraId ?: obras.firstOrNull()?.id ?: "") }
    var proveedor by remember { mutableStateOf("") }
    var solicita by remember { mutableStateOf(Repo.user?.nombre.orEmpty()) }
    var cargo by remember { mutableStateOf(Repo.user?.cargo.orEmpty()) }
    var dirEntrega by remember { mutableStateOf("") }
    var formaPago by remember { mutableStateOf("") }
    var observaciones by remember { mutableStateOf("") }
    val items = remember { mutableStateOf(listOf<OCItem>()) }
    val producto = remember { mutableStateOf("") }
    val und = remember { mutableStateOf("Und") }
    val cant = remember { mutableStateOf("") }
    val vUnit = remember { mutableStateOf("") }

    FormColumn("Nueva orden de compra", onClose) {
        Dropdown("Obra", obras.map { it.id to it.nombre }, obraId) { obraId = it }
        Field("Proveedor", proveedor) { proveedor = it }
        Field("Solicita", solicita) { solicita = it }
        Field("Cargo", cargo) { cargo = it }
        Field("Dirección de entrega", dirEntrega) { dirEntrega = it }
        Field("Forma de pago", formaPago) { formaPago = it }
        OutlinedTextField(observaciones, { observaciones = it }, label = { Text("Observaciones") }, modifier = Modifier.fillMaxWidth())

        A7Card {
            Text("Ítems", color = A7Ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            items.value.forEachIndexed { i, item ->
                FilaItem(item.producto, detalleItem(item.cant, item.und, item.vUnit), RemoveOCItemAction(items, i))
            }
            Field("Producto", producto.value, onChange = ProductoInput(producto))
            CamposCantidad(und, cant, vUnit)
            OutlinedButton(AddOCItemAction(cant, vUnit, producto, items, und), Modifier.padding(top = 8.dp)) { Text("Agregar ítem") }
            Spacer(Modifier.height(6.dp))
            ResumenOC(items.value, IVA_OC)
        }

        A7Button("Crear orden", obraId.isNotBlank() && proveedor.isNotBlank() && items.value.isNotEmpty()) {
            val obra = Repo.obra(obraId)
            val numero = Repo.nextId("OC", Repo.data.ordenes.map { it.numero })
            Repo.addOrden(OrdenCompra(
                "OC-" + System.currentTimeMillis(), obraId, numero, obra?.codigo.orEmpty(), hoy(),
                solicita, cargo, obra?.nombre.orEmpty(), dirEntrega, proveedor, formaPago,
                iva = IVA_OC, estado = "pendiente", observaciones = observaciones, items = items.value,
            ))
            Notifier.notify(ctx, "Orden de compra", "$numero · $proveedor")
            onClose()
        }
    }
}
