/*
 * Robolectric UI tests for purchase orders, quotes, tickets and client requests. They also cover
 * the pure total helpers totalesOC and totalesCot. Each UI test logs in by role, opens a module,
 * fills fields through the shared rule extensions and then checks both the rendered money texts
 * and the records in Repo.data. Role gates are checked by whether the action buttons exist at all.
 */
package com.mitaro.obra

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.mitaro.obra.data.CotItem
import com.mitaro.obra.data.Cotizacion
import com.mitaro.obra.data.OCItem
import com.mitaro.obra.data.OrdenCompra
import com.mitaro.obra.data.Repo
import com.mitaro.obra.data.Solicitud
import com.mitaro.obra.data.Ticket
import com.mitaro.obra.ui.money
import com.mitaro.obra.ui.screens.TotalesCot
import com.mitaro.obra.ui.screens.totalesCot
import com.mitaro.obra.ui.screens.totalesOC
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ComercialTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()


    @Test
    fun ordenDeDosItemsSeApruebaYRecorreLasEtapas() {
        rule.obraDePrueba("OBR-1", "Torre Norte")
        rule.entrarComo("Gerente / Dir. Proyectos")
        rule.abrirModulo("Órdenes de compra")
        rule.onNodeWithContentDescription("Nueva orden").performClick()
        rule.escribir("Proveedor", "Ferretería Sur")
        // Sin producto no entra; con cantidad cero tampoco.
        rule.escribir("Cant", "2"); rule.escribir("V. unit", "1500"); rule.tocar("Agregar ítem")
        // The item added without a product was rejected, so the order has no lines and cannot be
        // created.
        rule.onNodeWithText("Crear orden").assertIsNotEnabled()
        // Cant and V. unit keep their values after the rejected add, so this line becomes 2 ×
        // 1500.
        rule.escribir("Producto", "Cemento"); rule.tocar("Agregar ítem")
        rule.escribir("Producto", "Arena"); rule.escribir("Cant", "0"); rule.escribir("V. unit", "200"); rule.tocar("Agregar ítem")
        // Product and unit price carry over from the rejected zero-quantity attempt; only the
        // quantity changes, and a fractional 3.5 is accepted.
        rule.escribir("Cant", "3.5"); rule.tocar("Agregar ítem")
        rule.tocar("Crear orden")
        // 2 × 1500 + 3,5 × 200 = 3700; IVA 19 % = 703.
        rule.onNodeWithText(money(3700L)).assertExists()
        rule.onNodeWithText(money(703L)).assertExists()
        // The total is 3700 + 703 = 4403.
        rule.onNodeWithText(money(4403L)).assertExists()
        // Each button is present only at its stage, so tapping them in this order moves the order
        // from approval to full receipt.
        listOf("Aprobar", "Enviar a ferretería", "Marcar despachada", "Recibida parcial", "Recibida completa").forEach { rule.tocar(it) }
        val o = Repo.data.ordenes.single()
        assertEquals(listOf("Cemento", "Arena"), o.items.map { it.producto })
        // The first order in an empty repository is numbered OC-001.
        assertEquals("OC-001" to "recibida", o.numero to o.estado)
        // The history starts at approval: creating the order adds no stage entry, and each tap
        // adds exactly one.
        assertEquals(listOf("aprobada", "enviada", "despachada", "parcial", "recibida"), o.historial.map { it.etapa })
        // The approval entry stores the full name of the logged-in manager.
        assertEquals("Julián Ortega Beltrán", o.historial.first().por)
        rule.onNodeWithText("Recibida").assertExists()
    }

    @Test
    fun soloElPatronApruebaYUnaRechazadaNoAvanza() {
        // Built without an explicit state, so it takes the data class default, which offers
        // Aprobar and Rechazar to the manager.
        val oc = OrdenCompra("OC-1", "OBR-1", "OC-001", "A7", "2026-05-02", proveedor = "Ferretería Sur")
        // The copy is already rejected, so only OC-1 shows action buttons.
        rule.runOnUiThread { Repo.addOrden(oc); Repo.addOrden(oc.copy(id = "OC-2", numero = "OC-002", estado = "rechazada")) }
        rule.entrarComo("Dpto. Administrativo")
        rule.abrirModulo("Órdenes de compra")
        // The administrative role sees the order but neither action.
        rule.onNodeWithText("Aprobar").assertDoesNotExist()
        rule.onNodeWithText("Rechazar").assertDoesNotExist()
        rule.entrarComo("Gerente / Dir. Proyectos")
        rule.abrirModulo("Órdenes de compra")
        // Only OC-1 offers Rechazar, so this tap rejects it.
        rule.tocar("Rechazar")
        // Once rejected, no order offers approval, so a rejection is final in the UI.
        rule.onNodeWithText("Aprobar").assertDoesNotExist()
        assertEquals(listOf("rechazada", "rechazada"), Repo.data.ordenes.map { it.estado })
        // The copy was stored as rejected with no history, so only OC-1 gains a "rechazada" entry.
        assertEquals(listOf("rechazada"), Repo.data.ordenes.first { it.id == "OC-1" }.historial.map { it.etapa })
    }

    @Test
    fun cotizacionConItemsYAiuMuestraSusTotales() {
        rule.entrarComo("Gerente / Dir. Proyectos")
        rule.abrirModulo("Cotizaciones")
        rule.onNodeWithContentDescription("Nueva cotización").performClick()
        rule.escribir("Cliente", "Inversiones Lara")
        // The AIU percentages apply to the direct cost: 10 %, 4 % and 6 %.
        rule.escribir("Admin. %", "10"); rule.escribir("Imprev. %", "4"); rule.escribir("Utilidad %", "6")
        rule.escribir("Capítulo", "Preliminares"); rule.escribir("Descripción", "Demolición")
        rule.escribir("Cant", "10"); rule.escribir("V. unit", "10000"); rule.tocar("Agregar ítem")
        // Capítulo is not retyped, so the second item keeps "Preliminares".
        rule.escribir("Descripción", "Pintura"); rule.escribir("Cant", "2"); rule.escribir("V. unit", "25000"); rule.tocar("Agregar ítem")
        // Directo 150 000; A 15 000, I 6 000, U 9 000; IVA 19 % de U = 1 710.
        listOf(150_000L, 15_000L, 6_000L, 9_000L, 1_710L, 181_710L).forEach { rule.onNodeWithText(money(it)).assertExists() }
        // The live totals above are shown before saving, so the form computes them as items are
        // added.
        rule.tocar("Crear cotización")
        // The card title joins the number COT-001 and the client with a middle dot.
        rule.onNodeWithText("COT-001 · Inversiones Lara").assertExists()
        // 150 000 + 15 000 + 6 000 + 9 000 + 1 710 = 181 710, shown again on the saved card.
        rule.onNodeWithText(money(181_710L)).assertExists()
        val c = Repo.data.cotizaciones.single()
        // New quotes start in the "borrador" state.
        assertEquals("borrador", c.estado)
        assertEquals(listOf("Preliminares", "Preliminares"), c.items.map { it.capitulo })
    }

    @Test
    fun totalesDeOrdenYCotizacion() {
        // 2.5 × 400 = 1000; 19 % IVA gives 190, and the total is 1190. The second argument is the
        // IVA percent.
        assertEquals(Triple(1000L, 190L, 1190L), totalesOC(listOf(OCItem("Tubo", "m", 2.5, 400)), 19))
        // The direct cost is 10 × 10 000 + 2 × 25 000 = 150 000. TotalesCot holds the direct cost,
        // the three AIU parts, IVA and total.
        val items = listOf(CotItem("", "Muro", "m2", 10.0, 10000), CotItem("", "Pintura", "m2", 2.0, 25000))
        // Sin AIU el IVA va sobre el costo directo; con solo la utilidad, sobre ella.
        assertEquals(TotalesCot(150_000, 0, 0, 0, 28_500, 178_500), totalesCot(Cotizacion("C", "COT-1", "", "X", items = items)))
        // The utilidad is 10 % of 150 000 = 15 000, IVA is 19 % of it = 2 850, and the total is
        // 150 000 + 15 000 + 2 850 = 167 850.
        assertEquals(TotalesCot(150_000, 0, 0, 15_000, 2_850, 167_850),
            totalesCot(Cotizacion("C", "COT-1", "", "X", aiuUtilidad = 10, items = items)))
    }

    @Test
    fun ticketSeRespondeYCambiaEstadoYLaSolicitudSeAtiende() {
        // The records are written on the UI thread, the same thread the composition reads Repo
        // from.
        rule.runOnUiThread {
            Repo.addTicket(Ticket("TCK-1", "queja", clienteId = "USR-005", asunto = "Humedad en muro", fecha = "2026-05-01"))
            Repo.addSolicitud(Solicitud("SOL-1", "USR-005", asunto = "Cubierta nueva", fecha = "2026-05-02"))
        }
        // Con una obra activa siguen a la vista el ticket y la solicitud que no tienen obra.
        rule.obraDePrueba("O1", "Torre Norte")
        rule.entrarComo("Gerente / Dir. Proyectos")
        rule.tocar("Obras"); rule.tocar("Torre Norte") // abrir su detalle la deja activa
        rule.abrirModulo("PQR y tickets")
        rule.escribir("Respuesta", "Visita el lunes")
        // The first reply also moves the ticket from its initial state to "en_proceso".
        rule.tocar("Responder")
        // A lambda, so each assertion reads the ticket again after the latest tap.
        val t = { Repo.data.tickets.single() }
        assertEquals("en_proceso", t().estado)
        assertEquals("Visita el lunes", t().respuestas.single().texto)
        rule.tocar("Cerrado")
        assertEquals("cerrado", t().estado)
        // The tab label carries the request count.
        rule.onNodeWithText("Solicitudes (1)").performClick()
        rule.tocar("En proceso")
        assertEquals("en_proceso", Repo.data.solicitudes.single().estado)
        rule.tocar("Resuelto")
        assertEquals("resuelto", Repo.data.solicitudes.single().estado)
        // Cotizar from a request opens the quotes module, which is still empty here.
        rule.tocar("Cotizar")
        rule.onNodeWithText("Crea la primera cotización").assertExists()
    }
}
