/*
 * Checks how Repo persists, reloads and merges data. Reopening the activity makes Repo load its
 * JSON file again, so the tests can see what was written, what stays in memory only, and what
 * happens when the file cannot be read. The second test captures local deletions through the
 * onLocalDelete hook and reads the push snapshot to see which records would go to the server.
 */
package com.mitaro.obra

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.mitaro.obra.data.Repo
import com.mitaro.obra.data.Seed
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RepoTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    /**
     * The data file read back after reopening; a sibling with ".bak" appended holds unreadable
     * content.
     */
    private val archivo get() = File(rule.activity.filesDir, "a7data.json")
    /**
     * Recreating the activity reloads Repo, and waitForIdle lets that settle before the asserts
     * read Repo.data.
     */
    private fun reabrir() { rule.activityRule.scenario.recreate(); rule.waitForIdle() }

    @Test
    fun guardaRecargaCaeALaSemillaYReinicia() {
        rule.obraDePrueba("O1", "Torre Norte")
        // Lo remoto no se escribe al archivo: al reabrir la app vuelve solo lo guardado.
        rule.runOnUiThread { remoto("cajaMenor", "id" to "C1", "obraId" to "O1", "fecha" to "", "concepto" to "Taxi") }
        assertEquals(1, Repo.data.cajaMenor.size)
        reabrir()
        assertEquals(listOf("O1"), Repo.data.obras.map { it.id }); assertTrue(Repo.data.cajaMenor.isEmpty())
        // Invalid JSON makes the next load fall back to the seed and rewrite the file with it.
        archivo.writeText("{roto")
        reabrir()
        assertEquals(Seed.data(), Repo.data); assertTrue("USR-005" in archivo.readText())
        // Lo ilegible no se pierde: queda aparte, en a7data.json.bak.
        assertEquals("{roto", File(archivo.path + ".bak").readText())
        rule.obraDePrueba("O3", "Bodega Sur")
        // reset() restores the seed in memory and also rewrites the file, so the added obra is
        // gone from disk.
        rule.runOnUiThread { Repo.reset() }
        assertEquals(Seed.data(), Repo.data); assertTrue("O3" !in archivo.readText())
    }

    @Test
    fun borrarObraArrastraSusListasYLoRemotoSeFusionaPorId() {
        rule.obraDePrueba("O1", "Torre Norte"); rule.obraDePrueba("O2", "Bodega Sur")
        // Every collection that holds an obraId; deleting an obra must cascade through all of
        // them.
        val colls = listOf("documentos", "cronograma", "seguimientoCronograma", "reportesDiarios", "ordenesCompra", "visitas", "sstReportes",
            "sstFormatos", "riesgos", "informes", "inventario", "cajaMenor", "contable", "traslados")
        val borrados = mutableListOf<String>()
        rule.runOnUiThread {
            // Each record carries a superset of fields so that any collection's record type finds
            // what it needs. One record per collection per obra gives ids like "cajaMenor-O1".
            for (c in colls) for (ob in listOf("O1", "O2")) remoto(c, "id" to "$c-$ob", "obraId" to ob, "obraOrigenId" to ob, "obraDestinoId" to "OX",
                "fecha" to "2026-03-01", "tipo" to "t", "estado" to "e", "descripcion" to "d", "autorId" to "USR-001", "concepto" to "c", "formato" to "f",
                "numero" to "n", "codigo" to "k", "herramienta" to "h", "cronogramaId" to "x", "actividad" to "a", "inicio" to "i", "fin" to "f",
                "observacion" to "o", "item" to 1, "avance" to 0, "critica" to false, "realizado" to true, "coincide" to true)
            Repo.onLocalDelete = { c, id -> borrados += "$c:$id" }
            // The hook is cleared right away so later removals in this test are not recorded.
            Repo.removeObra("O1"); Repo.onLocalDelete = null
        }
        // Child deletions are reported collection by collection in list order, and the obra itself
        // is reported last.
        assertEquals(colls.map { "$it:$it-O1" } + "obras:O1", borrados)
        // Ids are cut from the raw JSON text of each pushed record; only the O2 records should
        // remain.
        assertEquals(colls.map { "$it-O2" }.toSet(), Repo.snapshotForPush().filter { it.first != "obras" }.map { it.second.substringAfter("\"id\":\"").substringBefore('"') }.toSet())
        rule.runOnUiThread {
            // Same id as an existing record: it replaces that record instead of adding a second
            // one.
            remoto("cajaMenor", "id" to "cajaMenor-O2", "obraId" to "O2", "fecha" to "2026-03-02", "concepto" to "Nuevo")
            remoto("cajaMenor", "id" to "C9", "obraId" to "O2", "fecha" to "2026-03-02", "concepto" to "Otro")
        }
        // One record per id, with the replaced one carrying its new concepto, in the order shown.
        assertEquals(listOf("C9" to "Otro", "cajaMenor-O2" to "Nuevo"), Repo.data.cajaMenor.map { it.id to it.concepto })
        rule.runOnUiThread { colls.forEach { Repo.removeRemote(it, "$it-O2") }; Repo.removeRemote("obras", "O2") }
        // Removing every O2 record and the obra remotely leaves only the separate C9 record to
        // push.
        assertEquals(listOf("cajaMenor"), Repo.snapshotForPush().map { it.first })
    }
}
