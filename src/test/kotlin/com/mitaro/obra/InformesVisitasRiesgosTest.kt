/*
 * Robolectric UI tests for work reports, client visits and risk reports, plus a pure check of
 * nivelRiesgo. A shared helper seeds one work, logs in as the manager and opens a module's
 * new-item form. Each test then fills that form and checks both the screen and the single record
 * stored in Repo.data.
 */
package com.mitaro.obra

import android.Manifest
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.mitaro.obra.data.Repo
import com.mitaro.obra.ui.screens.nivelRiesgo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InformesVisitasRiesgosTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Seeds the work before login so that the form has a work to use.
     */
    private fun abrir(modulo: String, nuevo: String) {
        rule.obraDePrueba("OB-1", "Torre Norte")
        rule.entrarComo("Gerente / Dir. Proyectos")
        rule.abrirModulo(modulo)
        // The new-item button is found by its content description.
        rule.onNodeWithContentDescription(nuevo).performClick()
    }

    @Test
    fun creaInformeConAdministrativasYDosFachadas() {
        abrir("Informes de obra", "Nuevo informe")
        rule.escribir("Desde", "2026-06-01")
        // Each line of the text becomes one list entry.
        rule.escribir("Actividades administrativas (una por línea)", "Comité de obra\nActa parcial")
        rule.escribir("Fachada 1", "Norte"); rule.escribir("Items fachada 1 (uno por línea)", "Pintura\nSellado")
        // This adds a second field pair, numbered 2.
        rule.tocar("Agregar fachada")
        rule.escribir("Fachada 2", "Sur"); rule.escribir("Items fachada 2 (uno por línea)", "Estuco")
        rule.tocar("Guardar informe")
        // The first report is numbered INF-001.
        rule.onNodeWithText("INF-001").assertIsDisplayed()
        val inf = Repo.data.informes.single()
        assertEquals(listOf("Comité de obra", "Acta parcial"), inf.administrativas)
        assertEquals(listOf("Norte" to listOf("Pintura", "Sellado"), "Sur" to listOf("Estuco")), inf.fachadas.map { it.nombre to it.items })
        // A new report is a draft with a default physical progress of 40, and "desde" is stored as
        // typed.
        assertEquals(listOf("borrador", 40, "2026-06-01"), listOf(inf.estado, inf.avanceFisico, inf.desde))
    }

    @Test
    fun registraVisitaConMedidasUbicacionYFoto() {
        abrir("Visitas a cliente", "Nueva visita")
        rule.escribir("Cliente", "Ferretería Sol"); rule.escribir("Dirección", "Cra 27 #45")
        // Ancho is left empty and becomes 0.0; Cant is left empty and becomes 1.0.
        rule.escribir("Medida (descripción)", "Muro"); rule.escribir("Largo", "3"); rule.escribir("Alto", "2.5"); rule.tocar("Agregar medida")
        // Only Cant. is typed, so the second measure has no sizes.
        rule.escribir("Medida (descripción)", "Ventana"); rule.escribir("Cant.", "2"); rule.tocar("Agregar medida")
        // Index 1 is the second measure, Ventana, so only Muro remains.
        rule.onAllNodesWithContentDescription("Quitar medida")[1].performClick()
        permitir(Manifest.permission.CAMERA); rule.tocar("Tomar foto"); rule.entregarResultado()
        rule.tocar("Tomar ubicación") // sin permiso de ubicación: se pide y no llega posición
        // Robolectric's activity shadow records the last permission request, and it includes fine
        // location.
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in shadowOf(rule.activity).lastRequestedPermission.requestedPermissions)
        rule.tocar("Guardar visita")
        rule.onNodeWithText("Ferretería Sol").assertIsDisplayed()
        val v = Repo.data.visitas.single()
        assertEquals("Muro", v.medidas.single().descripcion)
        assertEquals(listOf(3.0, 0.0, 2.5, 1.0), v.medidas.single().let { listOf(it.largo, it.ancho, it.alto, it.cant) })
        // No location was granted, so lat and lng stay null. The logged-in manager is both author
        // and assignee.
        assertEquals(listOf(1, null, null, "pendiente", "USR-001", "USR-001"), listOf(v.fotos.size, v.lat, v.lng, v.estado, v.autorId, v.asignadoAId))
    }

    @Test
    fun medidaSinDescripcionNoSeAgrega() {
        abrir("Visitas a cliente", "Nueva visita")
        // Without a description the measure is not added, and the typed Largo stays in its field.
        rule.escribir("Largo", "4.5"); rule.tocar("Agregar medida")
        rule.onNodeWithContentDescription("Quitar medida").assertDoesNotExist()
        rule.onNodeWithText("4.5").assertExists()
    }

    @Test
    fun reportaRiesgoVeSuNivelYLoResuelve() {
        abrir("Reportes de riesgos", "Nuevo riesgo")
        rule.escribir("Descripción del riesgo", "Borde sin baranda")
        // Each picker is opened by its label, and then the value is tapped.
        rule.tocar("Probabilidad"); rule.tocar("3"); rule.tocar("Severidad"); rule.tocar("4")
        // 3 × 4 = 12, which is above 9 and at most 15, so the level is Alto.
        rule.onNodeWithText("Nivel (12): ").assertExists(); rule.onNodeWithText("Alto").assertExists()
        rule.tocar("Reportar riesgo")
        rule.onNodeWithText("Alto").assertIsDisplayed()
        // Tapping the risk opens its detail, where it can be resolved.
        rule.tocar("Borde sin baranda"); rule.tocar("Marcar resuelto")
        rule.onNodeWithText("Resuelto").assertIsDisplayed()
        assertEquals(listOf(3, 4, "resuelto"), Repo.data.riesgos.single().let { listOf(it.probabilidad, it.severidad, it.estado) })
    }

    @Test
    fun nivelDeRiesgoEnLosLimites() {
        // The products 4, 5, 9, 10, 15 and 16 sit on both sides of each limit: 4 is bajo, 5 and 9
        // are medio, 10 and 15 are alto, and 16 is crítico.
        assertEquals(listOf("bajo", "medio", "medio", "alto", "alto", "critico"),
            listOf(2 to 2, 1 to 5, 3 to 3, 2 to 5, 3 to 5, 4 to 4).map { (p, s) -> nivelRiesgo(p, s) })
    }
}
