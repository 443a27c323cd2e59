/*
 * Robolectric UI tests for the field forms: the daily report with a photo, SST reports, formats
 * and the final report, petty cash, and the accounting balance. Camera results are delivered by
 * the test after the photo button is tapped. Notification permission is granted first so that
 * avisos() can list what each save posted. Seed records are added on the UI thread before logging
 * in, so the screens open with the data already present.
 */
package com.mitaro.obra

import android.Manifest.permission.CAMERA
import android.Manifest.permission.POST_NOTIFICATIONS
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.mitaro.obra.data.CajaMenorGasto
import com.mitaro.obra.data.Repo
import com.mitaro.obra.data.Reporte
import com.mitaro.obra.data.Riesgo
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Toma una foto (resultado de la cámara entregado por la prueba). */
fun AppRule.foto() {
    // The result answers the launch started by the tap, so delivery must come after it.
    tocar("Tomar foto"); entregarResultado()
}

@RunWith(RobolectricTestRunner::class)
class FormsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun reporteDiarioConFoto() {
        permitir(CAMERA, POST_NOTIFICATIONS)
        // With two works, the form must pick one explicitly; the report goes to the second.
        rule.obraDePrueba("O1", "Torre Norte"); rule.obraDePrueba("O2", "Bodega Sur")
        // The older report lets the test check that the new one is listed above it.
        rule.runOnUiThread { Repo.addReporte(Reporte("R0", "O2", "2020-01-01", "USR-003", actividades = "Reporte viejo")) }
        rule.entrarComo("Residente de Obra"); rule.tocar("Reportes"); rule.icono("Nuevo reporte")
        // "8a" is saved as personal 8, so non-digit characters are dropped.
        rule.elegir("Obra", "Bodega Sur"); rule.escribir("Fecha", "2026-03-04"); rule.escribir("Personal", "8a")
        rule.elegir("Clima", "Lluvioso"); rule.elegir("Actividad contratada", "Cubierta")
        rule.escribir("Actividades ejecutadas", "Losa impermeabilizada"); rule.escribir("Observaciones", "Sin novedad")
        // "Cubierta" appears twice: in the activity picker and on the photo, which is tagged with
        // the chosen activity.
        rule.foto(); rule.onAllNodesWithText("Cubierta").assertCountEquals(2)
        rule.tocar("Guardar reporte")
        // R0 was seeded, so the other report is the new one.
        val r = Repo.data.reportes.first { it.id != "R0" }
        // The author is the logged-in resident, and the photo takes both the activity and the
        // author.
        assertEquals(listOf("O2", "2026-03-04", "USR-003", "Lluvioso", "8", "Losa impermeabilizada", "Sin novedad", "Cubierta", "USR-003"),
            listOf(r.obraId, r.fecha, r.autorId, r.clima, "${r.personal}", r.actividades, r.observaciones, r.fotos.single().actividad, r.fotos.single().autorId))
        // The new report is listed above the older one.
        rule.arriba("Losa impermeabilizada", "Reporte viejo")
        // Saving posts exactly one notification.
        assertEquals(listOf("Reporte diario subido"), avisos())
    }

    @Test
    fun sstReporteFormatoEInformeFinal() {
        permitir(CAMERA, POST_NOTIFICATIONS)
        rule.obraDePrueba("O1", "Torre Norte")
        // Nivel = probabilidad × severidad: ≤4 bajo, ≤9 medio, ≤15 alto, si no crítico.
        rule.runOnUiThread { listOf(1 to 4, 1 to 5, 3 to 3, 2 to 5, 3 to 5, 4 to 4).forEachIndexed { i, (p, s) ->
            Repo.addRiesgo(Riesgo("RG$i", "O1", "2026-03-01", "Riesgo $i", probabilidad = p, severidad = s, estado = if (i == 0) "cerrado" else "abierto")) } }
        // This role reaches SST from the bottom navigation, not from a module list.
        rule.entrarComo("Residente SST (SISO)"); rule.tocar("SST"); rule.tocar("Nuevo reporte")
        rule.escribir("Descripción / observaciones", "Charla de EPP"); rule.foto()
        // The photo count is rendered as its own text piece, with a leading space.
        rule.tocar("Guardar reporte fotográfico"); rule.ves("Charla de EPP", " 1 fotos")
        rule.tocar("Formatos"); rule.tocar("Subir formato"); rule.elegir("Formato", "Inspección de EPP")
        rule.escribir("Firmado por (supervisor / asistentes)", "Juan Rojas"); rule.tocar("Registrar formato")
        rule.ves("Inspección de EPP", "Firmado", " Firmado por: Juan Rojas")
        // The summary shows 1 photo report, 1/1 formats signed, 5 open risks (RG0 is closed) and 6
        // risks in total.
        rule.tocar("Informe final"); rule.ves("1", "1/1", "RIESGOS (5 ABIERTOS)", "6")
        // The products are 4, 5, 9, 10, 15 and 16, giving 1 bajo, 2 medio, 2 alto and 1 crítico.
        // The closed RG0 still counts as bajo.
        mapOf("Bajo" to 1, "Medio" to 2, "Alto" to 2, "Critico" to 1).forEach { (n, c) -> rule.onAllNodesWithText(n).assertCountEquals(c) }
        // The two notifications have no fixed order, so they are compared as a set.
        assertEquals(setOf("Reporte fotográfico SST", "Formato firmado subido"), avisos().toSet())
    }

    @Test
    fun cajaMenorNuevoGastoYTotales() {
        rule.obraDePrueba("O1", "Torre Norte")
        rule.runOnUiThread { Repo.addCajaMenor(CajaMenorGasto("C0", "O1", "2026-07-03", "Taxi", valor = 20_000)) }
        rule.entrarComo("Gerente / Dir. Proyectos"); rule.abrirModulo("Caja menor")
        // El botón "+" no tiene texto ni descripción: es lo único pulsable sin rótulo.
        rule.onNode(hasClickAction() and SemanticsMatcher("sin rótulo") { n -> listOf(SemanticsProperties.Text, SemanticsProperties.ContentDescription).none { it in n.config } }).performClick()
        // The dot is read as a thousands separator, so the value is 45 000.
        rule.escribir("Valor (COP)", "45.000")
        val guardar = rule.onNodeWithText("Guardar gasto"); guardar.assertIsNotEnabled()
        // A concept made only of blanks still keeps the button disabled.
        rule.escribir("Concepto", "  "); guardar.assertIsNotEnabled()
        rule.escribir("Concepto", "Cemento"); guardar.assertIsEnabled()
        rule.tocar("Guardar gasto")
        // 20 000 + 45 000 = 65 000 across 2 expenses.
        rule.ves("Cemento", "$ 65.000", "2")
        rule.onAllNodesWithText("$ 45.000").assertCountEquals(2) // el gasto y "Este mes"
    }

    @Test
    fun balanceContableConLosCuatroDocumentos() {
        // obraDePrueba returns the created work, which the copies below reuse.
        val o = rule.obraDePrueba("O1", "Torre Norte", valor = 10_000_000)
        // The planned work is left out of the balance, and O3 has a contract value of zero.
        rule.runOnUiThread { Repo.addObra(o.copy(id = "O2", nombre = "Casa Nueva", estado = "planeada"))
            Repo.addObra(o.copy(id = "O3", nombre = "Bodega", valorContrato = 0))
            listOf("O1", "O3").forEach { Repo.addCajaMenor(CajaMenorGasto("C$it", it, "2026-07-03", "Taxi", valor = 500_000)) } }
        rule.entrarComo("Gerente / Dir. Proyectos"); rule.abrirModulo("Balance contable"); rule.tocar("Registrar")
        // Four document types, each with its own open button and its own amount.
        mapOf("+ Cargar factura" to "1.000.000", "+ Corte de mano de obra" to "2.000.000", "+ Registrar nómina" to "1.500.000", "+ Doc. equivalente" to "500.000")
            .forEach { (b, v) -> rule.tocar(b); rule.escribir("Descripción", b); rule.escribir("Valor COP", v)
                // "Registrar" also labels the tab opened above, so the dialog's button is the last
                // match.
                rule.onAllNodes(hasText("Registrar") and hasClickAction()).onLast().performClick(); rule.waitForIdle() }
        // The entries are listed newest first, the reverse of entry order.
        assertEquals(listOf("doc_equivalente", "nomina", "corte_mano_obra", "factura"), Repo.data.contable.map { it.tipo })
        rule.tocar("Balance")
        rule.onNodeWithText("Casa Nueva").assertDoesNotExist()
        // For O1, 1 000 000 + 2 000 000 + 1 500 000 + 500 000 (document) + 500 000 (cash) = 5 500
        // 000 spent, leaving 4 500 000, which is 55 % executed. O3 has only 500 000 in cash
        // against 0, so it shows −500 000 and 0 %.
        rule.ves("Torre Norte", "− $ 1.000.000", "− $ 2.000.000", "− $ 1.500.000", "$ 5.500.000", "$ 4.500.000", "55% ejecutado", "$ -500.000", "0% ejecutado")
    }
}
