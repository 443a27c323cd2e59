/*
 * Drives the obra screens end to end under Robolectric, and calls the repository and schedule
 * generator directly where the UI adds nothing. Each test seeds Repo on the UI thread, signs in
 * through the profile screen, and acts on Compose nodes found by label. It then asserts on
 * Repo.data, not only on what the screen shows. The campo, toca, xlsx and elegir helpers hide the
 * lookup and file plumbing. The shared cortes map is one workbook with an avance block and a
 * factura block, separated by empty rows.
 */
package com.mitaro.obra

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.mitaro.obra.data.CorteFactura
import com.mitaro.obra.data.DocContenido
import com.mitaro.obra.data.Documento
import com.mitaro.obra.data.ObraPrefill
import com.mitaro.obra.data.Obra
import com.mitaro.obra.data.Repo
import com.mitaro.obra.ui.screens.generarCronogramaNativo
import java.io.File
import org.dhatim.fastexcel.Workbook
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ObrasTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Matches a node that both contains the label text and accepts text input, so a label repeated
     * in plain text nodes is not picked up, and then replaces the whole field content.
     */
    private fun campo(label: String, texto: String) =
        rule.onNode(hasText(label, substring = true) and hasSetTextAction()).performTextReplacement(texto)

    /**
     * Picks the i-th node whose text contains the string, and scrolls it into view before
     * clicking, because nodes below the fold would not receive the click otherwise.
     */
    private fun toca(texto: String, i: Int = 0) = rule.onAllNodesWithText(texto, substring = true)[i].performScrollTo().performClick()

    /** Escribe un .xlsx; las claves son las filas como las muestra la hoja (la primera es 1). */
    private fun xlsx(filas: Map<Int, List<Any>>): File {
        // Writes to a fixed name in the cache directory, so each call overwrites the previous
        // workbook.
        val f = File(rule.activity.cacheDir, "cortes.xlsx")
        f.outputStream().use { os ->
            val wb = Workbook(os, "Prueba", "1.0"); val ws = wb.newWorksheet("Cortes")
            // Fastexcel rows and columns start at zero, so sheet row r is written at r - 1; map
            // key 2 lands on index 1. Numbers keep their numeric cell type, and everything else
            // becomes a string cell.
            filas.forEach { (r, v) -> v.forEachIndexed { c, x -> if (x is Number) ws.value(r - 1, c, x) else ws.value(r - 1, c, x.toString()) } }
            // finish() completes the workbook; without it the stream closed by use would hold an
            // unreadable file.
            wb.finish()
        }
        return f
    }

    /**
     * Rows 1-3 hold the avance block, row 4 is empty, rows 5-8 hold the factura block, and row 9
     * is empty. Row 10 is a lone corte 4 with amount 7, which the parser only reaches when told to
     * start there.
     */
    private val cortes = mapOf(1 to listOf("Corte", "% avance"), 2 to listOf(1, 30), 3 to listOf(2, 65.4),
        5 to listOf("Corte", "Facturado"), 6 to listOf(1, 1_500_000), 7 to listOf(2, 2_000_000), 8 to listOf(3, 900_000), 10 to listOf(4, 7))

    /**
     * Feeds the file URI back as the result of the picker the last click opened.
     */
    private fun elegir(f: File) = rule.entregarResultado(Intent().setData(Uri.fromFile(f)))

    @Test
    fun creaObraConDocumentosCortesYCronograma() {
        // Plantilla que solo llega del portal: un cronograma con obraPrefill.
        rule.runOnUiThread { Repo.addDocumento(Documento("D0", "OTRA", "cronograma", estado = "cargado", contenido =
            DocContenido(ObraPrefill("Edificio Sol", contratante = "Conjunto Sol", fechaInicio = "2026-01-01", fechaFin = "2026-02-01"))))
            // Un cronograma subido en la app (sin contenido) queda primero y no la tapa.
            Repo.addDocumento(Documento("D1", "OTRA", "cronograma", estado = "cargado")) }
        // The profile label sets the role, and only this role reaches the obra creation flow
        // exercised here.
        rule.entrarComo("Gerente / Dir. Proyectos")
        rule.onNodeWithText("Obras").performClick()
        rule.onNodeWithContentDescription("Nueva obra").performClick()
        campo("Nombre del proyecto *", "X")
        // A name alone does not enable creation; choosing the template source below is what
        // enables it.
        rule.onNodeWithText("Digitalizar y crear").assertIsNotEnabled()
        toca("Desde plantilla (IA)")
        rule.onNodeWithText("Digitalizar y crear").assertIsEnabled()
        campo("Valor COP", "5000000")
        // The blank line between entries is dropped, which gives the three activities asserted
        // later.
        campo("Actividades a realizar", "Andamios\n\nPintura\nAseo")
        toca("Documentos")
        val pdf = File(rule.activity.cacheDir, "contrato.pdf").apply { writeText("%PDF") }
        // The first picker receives the contract PDF; its file name must then appear on screen.
        toca("Elegir archivo", 0); elegir(pdf)
        rule.onNodeWithText("contrato.pdf").assertExists()
        // The sixth picker receives the cortes workbook, and that upload becomes the factura_corte
        // documents checked below.
        toca("Elegir archivo", 5); elegir(xlsx(cortes))
        // Row numbers follow the sheet's own numbering, matching the xlsx helper. Avance is read
        // from rows 2-3 and factura from rows 6-8.
        campo("Fila inicio avance", "2"); campo("Fila inicio factura", "6")
        toca("Digitalizar y crear con documentos")

        val o = Repo.data.obras.single()
        // The typed name "X" loses to the template's name, and the delivery date comes from the
        // template's end date. The typed value and the activity list are kept.
        assertEquals(listOf("Edificio Sol", "planeada", "2026-02-01", 5_000_000L, listOf("Andamios", "Pintura", "Aseo")),
            listOf(o.nombre, o.estado, o.fechaEntrega, o.valorContrato, o.actividades))
        val docs = Repo.data.documentos.filter { it.obraId == o.id }
        assertEquals("Conjunto Sol", o.contratante)
        assertEquals("contrato.pdf", docs.single { it.tipo == "contrato" }.fileName)
        // Avance 30 and 65.4 pair with cortes 1 and 2, and 65.4 ends as 65. Corte 3 has no avance
        // row, so its percentage is 0. Corte 4 at row 10 lies past the empty row 9 and is left
        // out.
        assertEquals(listOf(Triple(1, 30, 1_500_000L), Triple(2, 65, 2_000_000L), Triple(3, 0, 900_000L)),
            docs.filter { it.tipo == "factura_corte" }.sortedBy { it.corte }.map { Triple(it.corte, it.porcentaje, it.monto) })
        rule.onNodeWithText("Plan").performClick()
        // Creating the obra also generated its schedule, numbered in activity order.
        listOf("1. Andamios", "2. Pintura", "3. Aseo").forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test
    fun excelDeCortesNumeraFilasComoLaHoja() {
        // Calls the parser directly, with no UI, on the same workbook.
        val uri = Uri.fromFile(xlsx(cortes))
        // Desde la fila 3: solo el corte 2 tiene avance; el bloque de facturas termina en la fila 9 vacía.
        assertEquals(listOf(CorteFactura(1, 0, 1_500_000), CorteFactura(2, 65, 2_000_000), CorteFactura(3, 0, 900_000)),
            Repo.clasificarCortesDesdeExcel(uri, 3, 6))
        // Una fila de encabezado cierra el bloque enseguida.
        assertEquals(emptyList<CorteFactura>(), Repo.clasificarCortesDesdeExcel(uri, 2, 5))
        // Avance starts at the header in row 1, so that block closes at once. Factura starts at
        // row 10 and yields only corte 4 with amount 7 and percentage 0.
        assertEquals(listOf(CorteFactura(4, 0, 7)), Repo.clasificarCortesDesdeExcel(uri, 1, 10))
    }

    @Test
    fun detalleSubeQuitaDocumentosYEliminaEnCascada() {
        // The obra comes from a shared helper; the schedule generated next gives the cascade
        // something to delete.
        val o = rule.obraDePrueba("O1", "Torre Norte")
        rule.runOnUiThread { generarCronogramaNativo(o, o.actividades) }
        rule.entrarComo("Gerente / Dir. Proyectos")
        rule.onNodeWithText("Obras").performClick()
        rule.onNodeWithText("Torre Norte").performClick()
        toca("Cargar", 0)
        // "1.500" is stored as 1500, so the dot is read as a thousands separator, not as a decimal
        // point.
        campo("Monto (S/)", "1.500")
        rule.onNodeWithText("Subir").performClick()
        assertEquals(1500L, Repo.data.documentos.single().monto)
        rule.onNodeWithText("Contrato.pdf").assertExists()
        rule.onNodeWithContentDescription("Eliminar documento").performScrollTo().performClick()
        rule.onNodeWithText("Contrato.pdf").assertDoesNotExist()
        assertEquals(0, Repo.data.documentos.size)
        // Las pólizas no llevan monto.
        toca("Cargar", 1)
        // The second upload slot shows no amount field at all.
        rule.onNode(hasText("Monto (S/)") and hasSetTextAction()).assertDoesNotExist()
        rule.onNodeWithText("Subir").performClick()
        rule.onNodeWithText("Pólizas.pdf").assertExists()

        rule.onNodeWithContentDescription("Eliminar obra").performScrollTo().performClick()
        rule.onNodeWithText("Eliminar").performClick()
        // Deleting the obra also removes its documents and the schedule generated at the start.
        with(Repo.data) { assertEquals(listOf(0, 0, 0), listOf(obras.size, documentos.size, cronograma.size)) }
        rule.onNodeWithText("0 proyectos · 0 en ejecución").assertExists()
    }

    @Test
    fun cronogramaSeGeneraYSigueHastaCumplido() {
        rule.obraDePrueba("O2", "Casa Lago")
        rule.entrarComo("Gerente / Dir. Proyectos")
        rule.onNodeWithText("Plan").performClick()
        rule.onNodeWithText("Elige una obra").assertExists()
        rule.onNodeWithContentDescription("Seleccionar obra").performClick()
        rule.onNodeWithText("Casa Lago").performClick()
        toca("Generar cronograma")
        rule.onNodeWithText("2. Cubierta").assertExists()
        toca("Registrar seguimiento", 0)
        campo("Nuevo avance %", "100"); campo("Observación", "Terminado")
        toca("Guardar seguimiento")
        val c = Repo.data.cronograma.first { it.item == 1 }
        assertEquals(listOf(100, "cumplido"), listOf(c.avance, c.estado))
        assertEquals("Terminado", Repo.data.seguimientos.single { it.cronogramaId == c.id }.observacion)
        rule.onNodeWithText("Cumplido").assertExists()
        rule.onNodeWithText("100%", substring = true).assertExists()
    }

    @Test
    fun cronogramaNativoRepartaFechasSolapadas() {
        // Only id and dates vary; the other positional fields are fixed so the output depends on
        // dates and activities alone.
        fun obra(id: String, ini: String, fin: String) = Obra(id, id, id, "Obra civil", "C", estado = "planeada", avanceFisico = 0,
            fechaInicio = ini, fechaEntrega = fin, valorContrato = 0)
        rule.runOnUiThread {
            generarCronogramaNativo(obra("A", "2026-01-01", "2026-01-15"), listOf("a", "b", "c"))
            // "x" is not a valid date, so delivery falls back to the default span from the start
            // date.
            generarCronogramaNativo(obra("B", "2026-01-01", "x"), listOf("d"))
            // With an empty start date the generator adds nothing, so obra C is absent from the
            // list below.
            generarCronogramaNativo(obra("C", "", "2026-01-15"), listOf("e"))
        }
        // 14 días en tres tramos de 4,67: cada actividad se solapa con la siguiente; la última se
        // recorta a la entrega. Sin entrega válida el plazo es de 60 días; sin inicio no hay ítems.
        assertEquals(listOf("A 1 a 2026-01-01 2026-01-08 true", "A 2 b 2026-01-05 2026-01-13 false",
            "A 3 c 2026-01-10 2026-01-15 true", "B 1 d 2026-01-01 2026-03-02 true"),
            Repo.data.cronograma.map { "${it.obraId} ${it.item} ${it.actividad} ${it.inicio} ${it.fin} ${it.critica}" })
    }
}
