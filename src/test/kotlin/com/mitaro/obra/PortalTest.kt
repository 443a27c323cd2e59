/*
 * Walks the client portal as the client role would: viewing their own obra, requesting a quote and
 * filing a PQR. Each test seeds Repo on the UI thread, signs in as Cliente and checks both screen
 * text and the stored records. Two tests then switch to the manager profile in the same run, to
 * confirm that what the client created or received is shared through the same Repo.
 */
package com.mitaro.obra

import android.Manifest
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.mitaro.obra.data.CronogramaItem
import com.mitaro.obra.data.Foto
import com.mitaro.obra.data.Repo
import com.mitaro.obra.data.Reporte
import com.mitaro.obra.data.Solicitud
import com.mitaro.obra.ui.fdate
import com.mitaro.obra.ui.hoy
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Portal del cliente: Mi obra, Solicitar cotización y PQR, como los usa el cliente (USR-005).
@RunWith(RobolectricTestRunner::class)
class PortalTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun clienteVeSuObraConCronogramaYUltimosReportes() {
        // Only this obra belongs to the signed-in client; the second one is seeded to prove it is
        // filtered out.
        val o = rule.obraDePrueba("OBR-1", "Torre Norte", clienteId = "USR-005")
        rule.obraDePrueba("OBR-2", "Bodega Sur")
        rule.runOnUiThread {
            Repo.addCronogramaItem(CronogramaItem("CRO-1", o.id, 1, "Pintura fachada", "2026-02-01", "2026-03-01", false, 65, "en_ejecucion"))
            (1..4).forEach { Repo.addReporte(Reporte("RPT-$it", o.id, "2026-03-0$it", "USR-003", actividades = "Trabajo día $it", fotos = listOf(Foto("/x/$it.jpg", actividad = "Fachada")))) }
        }
        rule.entrarComo("Cliente")
        rule.onNodeWithText("Mi obra").performClick()
        // The progress, start and end values come from the obraDePrueba defaults. The 65% belongs
        // to the schedule item seeded above.
        rule.ves("Torre Norte", "En ejecucion", "40%", "10 ene 2026", "30 jun 2026", "1. Pintura fachada", "65%", "Trabajo día 4", "Trabajo día 2")
        // Solo las obras del cliente y sus tres reportes más recientes, cada uno con su foto.
        rule.onNodeWithText("Bodega Sur").assertDoesNotExist()
        rule.onNodeWithText("Trabajo día 1").assertDoesNotExist()
        // Three photo nodes confirm that each visible report shows its photo and the hidden fourth
        // does not.
        rule.onAllNodesWithContentDescription("Fachada").assertCountEquals(3)
    }

    @Test
    fun clienteSolicitaCotizacionConFoto() {
        // A request owned by another client id must not show in this client's list.
        rule.runOnUiThread { Repo.addSolicitud(Solicitud("SOL-X", "USR-009", asunto = "Ajena")) }
        rule.entrarComo("Cliente")
        rule.onNodeWithText("Cotizar").performClick()
        rule.ves("Sin solicitudes")
        rule.onNodeWithContentDescription("Nueva solicitud").performClick()
        val enviar = rule.onNodeWithText("Enviar solicitud")
        enviar.assertIsNotEnabled()
        val asunto = rule.onNodeWithText("Asunto")
        // A subject of only spaces still leaves the submit button disabled.
        asunto.performTextInput("   ")
        enviar.assertIsNotEnabled()
        asunto.performTextReplacement("Baño nuevo")
        rule.onNodeWithText("Dirección").performTextInput("Cra 27 # 10-20")
        // Camera permission is granted before the photo button is tapped, and entregarResultado
        // then completes that pending capture.
        permitir(Manifest.permission.CAMERA)
        rule.onNodeWithText("Tomar foto").performScrollTo().performClick()
        rule.entregarResultado()
        enviar.performScrollTo().assertIsEnabled().performClick()
        rule.ves("Baño nuevo", "Nuevo", "Cra 27 # 10-20")
        rule.onNodeWithText("Ajena").assertDoesNotExist()
        val s = Repo.data.solicitudes.first()
        // No obra was chosen, so obraId stays null. The request starts in "nuevo" with the one
        // captured photo.
        assertEquals(listOf("USR-005", null, "nuevo", 1), listOf(s.clienteId, s.obraId, s.estado, s.fotos.size))
        // El patrón la ve en la segunda pestaña de PQR y tickets.
        rule.entrarComo("Gerente / Dir. Proyectos")
        rule.onNodeWithText("PQR").performClick()
        // The manager sees both requests, the client's and the other client's, hence the count of
        // 2.
        rule.onNodeWithText("Solicitudes (2)").performClick()
        rule.ves("Baño nuevo", "Cra 27 # 10-20")
    }

    @Test
    fun clienteRadicaPqrYVeLaRespuesta() {
        rule.obraDePrueba("OBR-1", "Torre Norte", clienteId = "USR-005")
        rule.entrarComo("Cliente")
        rule.onNodeWithText("PQR").performClick()
        rule.ves("Sin PQR")
        rule.onNodeWithContentDescription("Radicar PQR").performClick()
        rule.onNodeWithText("Enviar PQR").assertIsNotEnabled()
        rule.onNodeWithText("Tipo").performScrollTo().performClick()
        // The dropdown sets the type; it is stored lowercase as "queja".
        rule.onNodeWithText("Queja").performClick()
        rule.onNodeWithText("Asunto").performTextInput("Ruido nocturno")
        rule.onNodeWithText("Obra").performScrollTo().performClick()
        rule.onNodeWithText("Torre Norte").performClick()
        rule.onNodeWithText("Enviar PQR").performScrollTo().performClick()
        rule.ves("Ruido nocturno", "Queja", "Abierto")
        val t = Repo.data.tickets.single()
        // The client is both the owner and the creator of the ticket, and the ticket is linked to
        // the chosen obra.
        assertEquals(listOf("queja", "OBR-1", "USR-005", "USR-005", "abierto"), listOf(t.tipo, t.obraId, t.clienteId, t.creadoPor, t.estado))
        // El patrón responde en PQR y tickets; de vuelta, el cliente ve la respuesta.
        rule.entrarComo("Gerente / Dir. Proyectos")
        rule.onNodeWithText("PQR").performClick()
        rule.onNodeWithText("Respuesta").performTextInput("Revisamos mañana")
        rule.onNodeWithText("Responder").performScrollTo().performClick()
        rule.entrarComo("Cliente")
        rule.onNodeWithText("PQR").performClick()
        // Answering stamps the responding user's name and today's date formatted by fdate, and
        // moves the ticket to "En proceso", which the client then sees.
        rule.ves("Revisamos mañana", "Julián Ortega Beltrán · ${fdate(hoy())}", "En proceso")
    }
}
