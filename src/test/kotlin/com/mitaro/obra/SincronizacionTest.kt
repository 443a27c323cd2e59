package com.mitaro.obra

import android.content.Context
import android.content.ContextWrapper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.mitaro.obra.data.Repo
import com.mitaro.obra.data.Reporte
import com.mitaro.obra.data.SyncEngine
import com.mitaro.obra.data.Ticket
import java.io.File
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.PortalStandIn

// Dos dispositivos en una corrida: A es la carpeta de datos de la app, B otra carpeta sobre la que
// se reinician Repo y SyncEngine; ambos hablan con el suplente del portal (stubs/) en un puerto libre.
@RunWith(RobolectricTestRunner::class)
class SincronizacionTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val portales = ArrayList<PortalStandIn>()

    @After
    fun apagar() = portales.forEach { it.stop() }

    /**
     * Binding port 0 makes the OS pick a free port; the socket closes at once, leaving the port
     * free to reuse.
     */
    private fun puertoLibre() = ServerSocket(0).use { it.localPort }

    /**
     * Set on the UI thread, like other SyncEngine state; it affects every request that follows.
     */
    private fun apuntarA(puerto: Int) = rule.runOnUiThread { SyncEngine.baseUrl = "http://localhost:$puerto/api" }

    /**
     * Starts the server, registers it for teardown, and points the client at it.
     */
    private fun portal(puerto: Int = puertoLibre()) = PortalStandIn(puerto).start().also { portales += it; apuntarA(puerto) }

    /** Cambia de dispositivo: null = A (filesDir de la app), otro nombre = una carpeta propia. */
    private fun dispositivo(dir: String?) = rule.runOnUiThread {
        val app = RuntimeEnvironment.getApplication()
        val ctx: Context = if (dir == null) app else object : ContextWrapper(app) {
            // Device B keeps its data file in a subfolder of the app's files directory, created if
            // missing.
            override fun getFilesDir() = File(app.filesDir, dir).apply { mkdirs() }
            // Returning itself keeps anything that asks for the application context inside B's
            // folder instead of falling back to A's.
            override fun getApplicationContext() = this
        }
        // Repo loads that device's file before SyncEngine starts on the same context.
        Repo.init(ctx); SyncEngine.start(ctx)
    }

    private fun abrirSync() {
        rule.onNodeWithContentDescription("Cuenta").performClick()
        rule.onNodeWithText("Sincronización").performClick()
        rule.waitForIdle()
    }

    private fun tocarYEsperar(boton: String, cond: () -> Boolean) {
        rule.onNodeWithText(boton).performScrollTo().performClick()
        // The click starts the work in the background, so the condition is polled instead of
        // asserted straight after.
        rule.esperarHasta(cond)
    }

    private fun sincronizarHasta(cond: () -> Boolean) = tocarYEsperar("Sincronizar ahora", cond)

    @Test
    fun obraYReporteCreadosEnAAparecenEnB() {
        val p = portal()
        rule.entrarComo("Gerente / Dir. Proyectos")
        rule.onNodeWithText("Obras").performClick()
        rule.onNodeWithContentDescription("Nueva obra").performClick()
        rule.onNodeWithText("Nombre del proyecto *").performTextInput("Edificio Calle 45")
        rule.onNodeWithText("Contratante (nombre exacto *)").performTextInput("Inversiones Norte")
        rule.onNodeWithText("Digitalizar y crear").performScrollTo().performClick()
        rule.abrirModulo("Reportes diarios")
        rule.onNodeWithContentDescription("Nuevo reporte").performClick()
        rule.onNodeWithText("Actividades ejecutadas").performTextInput("Vaciado de placa")
        rule.onNodeWithText("Guardar reporte").performScrollTo().performClick()
        abrirSync()
        // The portal must hold both the new obra and its report before device B is switched in.
        sincronizarHasta { p.vigentes().size == 2 }

        dispositivo("B")
        sincronizarHasta { Repo.data.reportes.isNotEmpty() }
        rule.abrirModulo("Reportes diarios")
        rule.onNodeWithText("Vaciado de placa").assertExists()
        assertEquals(listOf("Edificio Calle 45"), Repo.data.obras.map { it.nombre })
    }

    @Test
    fun borrarUnaObraEnALaQuitaConSusRegistrosEnB() {
        val p = portal()
        val o = rule.obraDePrueba("OBR-S2", "Torre Norte")
        rule.runOnUiThread { Repo.addReporte(Reporte("RPT-S2", o.id, "2026-02-01", "USR-001", actividades = "Muros")) }
        rule.entrarComo("Gerente / Dir. Proyectos")
        abrirSync()
        dispositivo("B")
        // B first pulls both records so that the later deletion has something to remove.
        sincronizarHasta { Repo.obra(o.id) != null && Repo.data.reportes.size == 1 }

        dispositivo(null)
        rule.onNodeWithText("Obras").performClick()
        rule.onNodeWithText("Torre Norte").performClick()
        rule.onNodeWithContentDescription("Eliminar obra").performClick()
        rule.onNodeWithText("Eliminar").performClick()
        abrirSync()
        sincronizarHasta { p.vigentes().isEmpty() }

        dispositivo("B")
        // Switching back to B reloads its saved file, so the obra is still there before B syncs
        // again.
        assertTrue(Repo.obra(o.id) != null) // B guardó en su archivo lo que trajo
        sincronizarHasta { Repo.obra(o.id) == null }
        // Removing the obra remotely on B also removes its report.
        assertTrue(Repo.data.reportes.isEmpty())
    }

    @Test
    fun sinPortalLosCambiosQuedanEnColaTrasReiniciarYSalenAlVolver() {
        val puerto = puertoLibre()
        apuntarA(puerto)
        rule.entrarComo("Gerente / Dir. Proyectos")
        rule.obraDePrueba("OBR-S3", "Bodega Sur")
        abrirSync()
        // Nothing listens on the port, so the sync attempt records an error, and the screen still
        // shows that no sync has ever succeeded.
        rule.esperarHasta { SyncEngine.ultimoError != null }
        rule.onNodeWithText("Último error").assertExists()
        rule.onNodeWithText("Nunca").assertExists()

        rule.activityRule.scenario.recreate()
        abrirSync()
        // The pending change survived recreation: the queue count is 1.
        rule.onNodeWithText("1").assertExists()

        val p = portal(puerto)
        sincronizarHasta { SyncEngine.ultimaSync != null }
        // Only the queued obra was sent, and afterwards the queue shows 0 while the error and
        // "Nunca" labels clear.
        assertEquals(setOf("obras/OBR-S3"), p.vigentes().keys)
        rule.onNodeWithText("0").assertExists()
        rule.onNodeWithText("Último error").assertDoesNotExist()
        rule.onNodeWithText("Nunca").assertDoesNotExist()
    }

    @Test
    fun subirTodoEnviaCadaRegistroLocalAUnPortalVacio() {
        val viejo = portal()
        val o = rule.obraDePrueba("OBR-S4", "Casa Campestre")
        rule.runOnUiThread { Repo.addReporte(Reporte("RPT-S4", o.id, "2026-03-02", "USR-001")) }
        // The wait runs before the sync screen is opened; the test then stops this first portal
        // with both records on it.
        rule.esperarHasta { viejo.vigentes().size == 2 }
        viejo.stop()

        val nuevo = portal()
        rule.entrarComo("Gerente / Dir. Proyectos")
        abrirSync()
        tocarYEsperar("Subir todo") { nuevo.vigentes().size == 2 }
        assertEquals(setOf("obras/OBR-S4", "reportesDiarios/RPT-S4"), nuevo.vigentes().keys)
    }

    @Test
    fun elEstadoDeUnTicketLlegaAlPortalYSigueTrasSincronizar() {
        val p = portal()
        rule.runOnUiThread { Repo.addTicket(Ticket("TCK-S5", "queja", clienteId = "USR-005", asunto = "Humedad", fecha = "2026-05-01")) }
        rule.entrarComo("Gerente / Dir. Proyectos")
        rule.abrirModulo("PQR y tickets")
        rule.escribir("Respuesta", "Visita el lunes")
        rule.tocar("Responder")
        // Each status change reaches the portal as a JSON string value in the ticket's record.
        rule.esperarHasta { p.vigentes()["tickets/TCK-S5"]?.contains("\"en_proceso\"") == true }
        rule.tocar("Resuelto")
        rule.esperarHasta { p.vigentes()["tickets/TCK-S5"]?.contains("\"resuelto\"") == true }

        abrirSync()
        // A full sync after the changes must not bring back an older status.
        sincronizarHasta { SyncEngine.ultimaSync != null }
        rule.abrirModulo("PQR y tickets")
        // The text also labels a button, so the match excludes clickable nodes to find the status
        // badge.
        rule.onNode(hasText("Resuelto") and !hasClickAction()).assertExists() // la etiqueta, no el botón
        assertEquals("resuelto", Repo.data.tickets.single().estado)
    }
}
