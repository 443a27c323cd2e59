/*
 * Tests the app shell: sign-in by profile, bottom bar routes, the account and notification icons,
 * the obra selector, dashboards and notifications. The top-level helpers here are also used by the
 * other test classes. They read the current route from Repo.navigator, inject records as if they
 * came from the server, and compare the vertical order of two nodes. Tests seed on the UI thread,
 * sign in, then assert both the route or stack in Repo and the visible text.
 */
package com.mitaro.obra

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import com.mitaro.obra.data.Repo
import com.mitaro.obra.data.Ticket
import com.mitaro.obra.data.Usuario
import com.mitaro.obra.nav.BOTTOM
import com.mitaro.obra.nav.moduleByRoute
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Ayudas propias: la ruta del shell, datos remotos y el orden en pantalla.
val ruta get() = Repo.navigator?.current
/**
 * Booleans and Ints become typed JSON primitives, and anything else is turned into a string. A
 * Long or a Double therefore arrives as text, not as a number.
 */
fun remoto(coll: String, vararg kv: Pair<String, Any>) = Repo.applyRemote(coll, JsonObject(kv.associate { (k, v) ->
    k to when (v) { is Boolean -> JsonPrimitive(v); is Int -> JsonPrimitive(v); else -> JsonPrimitive("$v") } }))
/**
 * Compares the top of the two nodes in root coordinates; a smaller y means a is drawn above b.
 */
fun AppRule.arriba(a: String, b: String) = assertTrue(onNodeWithText(a).fetchSemanticsNode().positionInRoot.y < onNodeWithText(b).fetchSemanticsNode().positionInRoot.y)

@RunWith(RobolectricTestRunner::class)
class ShellTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun cadaRolEntraRecorreSuBarraYSale() {
        val perfiles = mapOf("patron" to "Gerente / Dir. Proyectos", "director" to "Dpto. Administrativo",
            "residente" to "Residente de Obra", "siso" to "Residente SST (SISO)", "cliente" to "Cliente")
        perfiles.forEach { (rol, perfil) ->
            rule.entrarComo(perfil)
            assertEquals(rol, Repo.role)
            // Each bottom route is reached by its module's short label, or by "Más" when
            // moduleByRoute finds none. After the tap the stack must hold only that route, so
            // switching tabs replaces the stack instead of pushing.
            BOTTOM[rol]!!.forEach { r -> rule.tocar(moduleByRoute(r)?.short ?: "Más"); assertEquals(listOf(r), Repo.navigator?.stack) }
        }
        rule.icono("Cuenta"); rule.tocar("Cerrar sesión")
        rule.ves("Selecciona tu perfil")
    }

    @Test
    fun menuCampanaCuentaYSelectorDeObra() {
        val o = rule.obraDePrueba("O1", "Torre Norte")
        rule.runOnUiThread { Repo.addObra(o.copy(id = "O2", nombre = "Bodega Sur", residenteId = "USR-009"))
            // The second obra gets another residente, and USR-003 is assigned only to it. This
            // shapes what the residente sees further down.
            Repo.updateUsuario(Repo.usuario("USR-003")!!.copy(obrasAsignadas = listOf("O2"))) }
        rule.entrarComo("Gerente / Dir. Proyectos")
        rule.ves("Todas las obras")
        rule.icono("Cuenta"); rule.tocar("Notificaciones"); assertEquals("notificaciones", ruta)
        rule.icono("Cuenta"); rule.tocar("Sincronización"); assertEquals("sincronizacion", ruta)
        // Two backs undo the two pushed screens and land on the dashboard.
        rule.icono("Atrás"); rule.icono("Atrás"); assertEquals("dashboard", ruta)
        rule.icono("Notificaciones"); assertEquals("notificaciones", ruta)
        rule.icono("Seleccionar obra"); rule.ves("Torre Norte"); rule.tocar("Bodega Sur")
        assertEquals("O2", Repo.activeObraId); rule.ves("Bodega Sur")
        rule.tocar("Más"); rule.ves("GESTIÓN", "CAMPO", "SEGURIDAD", "COMERCIAL", "SISTEMA")
        rule.tocar("Balance contable"); assertEquals(listOf("__mas", "contable"), Repo.navigator?.stack)
        // The system back is dispatched on the UI thread; it pops contable and leaves the "Más"
        // screen.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }; rule.waitForIdle(); assertEquals("__mas", ruta)
        // Residente: entra con su primera obra asignada; el selector ofrece las obras donde es residente.
        rule.entrarComo("Residente de Obra"); rule.tocar("Más")
        // The residente starts on the first assigned obra, O2, and the SEGURIDAD group is not
        // offered.
        assertEquals("O2", Repo.activeObraId); rule.ves("Bodega Sur", "CAMPO")
        rule.onNodeWithText("SEGURIDAD").assertDoesNotExist()
        rule.icono("Seleccionar obra"); rule.onAllNodesWithText("Bodega Sur").assertCountEquals(1)
        rule.tocar("Torre Norte"); assertEquals("O1", Repo.activeObraId); rule.ves("Torre Norte")
        // La obra activa no pasa a quien entra después de cerrar sesión.
        rule.icono("Cuenta"); rule.tocar("Cerrar sesión"); rule.entrarComo("Gerente / Dir. Proyectos"); rule.ves("Todas las obras")
        // A role with no assigned obras gets the empty state instead of inheriting the last active
        // obra.
        rule.entrarComo("Residente SST (SISO)"); rule.ves("Sin obras asignadas")
    }

    @Test
    fun loginTomaElUsuarioActivoDelRol() {
        rule.runOnUiThread { Repo.updateUsuario(Repo.usuario("USR-002")!!.copy(activo = false)) }
        // With the only director inactive, sign-in still picks USR-002.
        rule.entrarComo("Dpto. Administrativo"); assertEquals("USR-002", Repo.user?.id)
        rule.runOnUiThread { Repo.addUsuario(Usuario("USR-009", "Ana Díaz Pérez", "director")) }
        // Once an active director exists, sign-in picks that one instead of the inactive one.
        rule.entrarComo("Dpto. Administrativo"); assertEquals("USR-009", Repo.user?.id)
    }

    @Test
    fun tableroConDatosAbreLaObra() {
        val o = rule.obraDePrueba("O1", "Torre Norte")
        rule.runOnUiThread {
            Repo.addObra(o.copy(id = "O2", nombre = "Bodega Sur", avanceFisico = 70))
            Repo.addObra(o.copy(id = "O3", nombre = "Casa Vieja", estado = "finalizada"))
            Repo.addTicket(Ticket("T1", "pqr", asunto = "Fuga")); Repo.addTicket(Ticket("T2", "pqr", asunto = "Ok", estado = "resuelto"))
            remoto("actividad", "id" to "A1", "texto" to "Reporte subido", "usuario" to "Tomás", "fecha" to "2026-03-05")
        }
        rule.entrarComo("Gerente / Dir. Proyectos")
        // Two active obras average (40 + 70) / 2 = 55%, and the finished obra is excluded. One PQR
        // is open because T2 is resolved. The activity date 2026-03-05 is shown as "5 mar 2026".
        rule.ves("2", "55%", "0", "1", "PQR ABIERTOS", "Reporte subido", "Tomás · 5 mar 2026")
        rule.onNodeWithText("Casa Vieja").assertDoesNotExist()
        // Tapping an obra on the dashboard navigates to its detail route, which is built from the
        // obra id.
        rule.tocar("Bodega Sur"); assertEquals("obra/O2", ruta); rule.ves("Detalle de obra")
        rule.entrarComo("Residente SST (SISO)"); rule.ves("RIESGOS ABIERTOS")
        rule.entrarComo("Dpto. Administrativo"); rule.ves("OC PENDIENTES")
    }

    @Test
    fun tableroDelCliente() {
        rule.obraDePrueba("O1", "Torre Norte", clienteId = "USR-005")
        rule.runOnUiThread { Repo.addTicket(Ticket("T1", "pqr", clienteId = "USR-005", asunto = "Fuga"))
            Repo.addTicket(Ticket("T2", "pqr", clienteId = "USR-001", asunto = "Otra")) }
        rule.entrarComo("Cliente")
        // "40%" appears twice on the client dashboard. MIS PQR counts 1 because only T1 belongs to
        // this client.
        rule.onAllNodesWithText("40%").assertCountEquals(2); rule.ves("MIS PQR", "1", "30 jun 2026")
        rule.tocar("Solicitar cotización"); assertEquals("solicitar", ruta)
        rule.icono("Atrás"); rule.tocar("Radicar PQR"); assertEquals("pqr", ruta)
    }

    @Test
    fun notificacionesDelRolYLeidas() {
        rule.runOnUiThread {
            remoto("notificaciones", "id" to "N1", "rol" to "patron", "titulo" to "OC aprobada", "fecha" to "2026-03-01T10:00:00")
            remoto("notificaciones", "id" to "N2", "rol" to "todos", "titulo" to "Corte listo", "fecha" to "2026-03-02T09:00:00")
            remoto("notificaciones", "id" to "N3", "userId" to "USR-001", "titulo" to "Para Julián", "fecha" to "2026-02-01")
            // N1 targets the patron role, N2 all roles, N3 one user id, and N4 another role, so
            // the patron must not see N4.
            remoto("notificaciones", "id" to "N4", "rol" to "siso", "titulo" to "Riesgo nuevo")
        }
        rule.entrarComo("Gerente / Dir. Proyectos"); rule.icono("Notificaciones")
        // The list is newest first: N2 (March 2) above N1 (March 1) above N3 (February 1).
        rule.arriba("Corte listo", "OC aprobada"); rule.arriba("OC aprobada", "Para Julián")
        rule.onNodeWithText("Riesgo nuevo").assertDoesNotExist()
        rule.tocar("OC aprobada")
        // Opening a notification marks only that one as read.
        assertEquals(listOf("N1"), Repo.data.notificaciones.filter { it.leido }.map { it.id })
        rule.tocar("Marcar todas leídas")
        assertTrue(Repo.data.notificaciones.all { it.leido })
    }
}
