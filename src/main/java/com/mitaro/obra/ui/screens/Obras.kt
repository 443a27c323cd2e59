package com.mitaro.obra.ui.screens

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material.icons.outlined.TrendingUp
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mitaro.obra.data.Repo
import com.mitaro.obra.nav.Navigator
import com.mitaro.obra.ui.components.A7Card
import com.mitaro.obra.ui.components.A7Progress
import com.mitaro.obra.ui.components.Badge
import com.mitaro.obra.ui.money
import com.mitaro.obra.ui.theme.A7Blue
import com.mitaro.obra.ui.theme.A7Green
import com.mitaro.obra.ui.theme.A7Ink
import com.mitaro.obra.ui.theme.A7Red
import com.mitaro.obra.ui.theme.A7Surface2
import com.mitaro.obra.ui.theme.A7TextFaint
import com.mitaro.obra.ui.theme.A7TextMuted

/**
 * value is both the key into the picked-file map and the tipo matched against stored documents.
 * cortes routes the entry to the cortes dropzone instead of a plain one.
 */
private data class DocType(
    val value: String,
    val label: String,
    val icon: ImageVector,
    val cortes: Boolean = false,
)

/**
 * List order is the order the dropzones appear on the docs tab.
 */
private val DOC_TYPES = listOf(
    DocType("contrato", "Contrato", Icons.Outlined.Description),
    DocType("poliza", "Pólizas", Icons.Outlined.Shield),
    DocType("acta_inicio", "Acta de Inicio", Icons.Outlined.Flag),
    DocType("cronograma", "Cronograma de obra", Icons.Outlined.CalendarMonth),
    DocType("acta_avance", "Actas de Avance / Corte", Icons.Outlined.TrendingUp),
    DocType("factura_corte", "Facturas de Corte", Icons.Outlined.ReceiptLong, cortes = true),
    DocType("acta_final", "Acta Final Recibido de Obra", Icons.Outlined.CheckCircle),
    DocType("certificacion", "Certificación", Icons.Outlined.Star),
)

@Composable
fun ObrasScreen(nav: Navigator) {
    var showForm by remember { mutableStateOf(false) }
    /**
     * The form replaces the whole list while open. showForm is remembered before this return so
     * the state slot stays in place, and obrasVisibles is not queried while the form shows.
     */
    if (showForm) { NewObraForm(onClose = { showForm = false }); return }
    val obras = Repo.obrasVisibles()

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("Obras", fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, color = A7Ink)
            // Every estado other than "finalizada" counts as in execution, including any
            // unexpected value.
            Text("${obras.size} proyectos · ${obras.count { it.estado != "finalizada" }} en ejecución", fontSize = 13.sp, color = A7TextMuted)
            obras.forEach { o ->
                val docsOk = Repo.data.documentos.count { it.obraId == o.id && it.estado == "cargado" }
                // The active obra is set before navigating so the detail route reads the same id.
                A7Card(Modifier.clickable { Repo.setActiveObraId(o.id); nav.go("obra/${o.id}") }) {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        Box(Modifier.clip(RoundedCornerShape(99.dp)).background(A7Surface2).padding(horizontal = 9.dp, vertical = 3.dp)) {
                            Text(o.codigo, fontSize = 11.sp, color = A7TextMuted, fontWeight = FontWeight.SemiBold)
                        }
                        Badge(o.estado)
                    }
                    Spacer(Modifier.height(10.dp))
                    Text(o.nombre, fontSize = 16.sp, fontWeight = FontWeight.Bold, color = A7Ink)
                    Text("${o.ubicacion}, ${o.ciudad}", fontSize = 12.sp, color = A7TextFaint)
                    Spacer(Modifier.height(12.dp))
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                        Text("Avance", fontSize = 12.sp, color = A7TextMuted); Text("${o.avanceFisico}%", fontWeight = FontWeight.Bold, color = A7Ink)
                    }
                    Spacer(Modifier.height(6.dp))
                    // Colour bands: 70 and up green, 40 to 69 blue, below 40 red. For example, 55
                    // shows blue.
                    A7Progress(o.avanceFisico, if (o.avanceFisico >= 70) A7Green else if (o.avanceFisico >= 40) A7Blue else A7Red)
                    Spacer(Modifier.height(12.dp))
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                        Text("$docsOk documentos", fontSize = 12.sp, color = A7TextFaint)
                        // Contract value is hidden from site roles
                        Text(if (Repo.role != "residente" && Repo.role != "siso") money(o.valorContrato) else "—", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = A7Ink)
                    }
                }
            }
            // Bottom space keeps the last card from sitting under the floating button.
            Spacer(Modifier.height(70.dp))
        }
        // Only the "patron" role can open the new-obra form.
        if (Repo.role == "patron") {
            FloatingActionButton(onClick = { showForm = true }, containerColor = A7Red, contentColor = Color.White,
                modifier = Modifier.align(Alignment.BottomEnd).padding(20.dp)) { Icon(Icons.Filled.Add, "Nueva obra") }
        }
    }
}

@Composable
private fun NewObraForm(onClose: () -> Unit) {
    var tab by remember { mutableStateOf("info") }
    // The "Nueva" button resets to this same default, which drops any template prefill.
    var form by remember { mutableStateOf(TemplateObra(nombre = "", ubicacion = "Bogotá, Colombia")) }
    var uris by remember { mutableStateOf(mapOf<String, Uri?>()) }
    var cortesFile by remember { mutableStateOf<NewFile?>(null) }
    var cortesInfo by remember { mutableStateOf<InformeAvanceCortesInfo?>(null) }
    // A name of only spaces does not count, so creation stays disabled until a visible character
    // is entered.
    val valid = form.nombre.isNotBlank()
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) { IconButton(onClick = onClose) { A7Icon(Icons.Filled.ArrowBack, "Volver") }; Text("Nueva obra", fontSize = 20.sp, fontWeight = FontWeight.ExtraBold, color = A7Ink) }
        TabStrip(listOf("info" to "Información", "docs" to "Documentos"), tab) { tab = it }
        if (tab == "info") {
            Text("¿Cómo querés crearla?", fontSize = 12.sp, color = A7TextMuted)
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                androidx.compose.material3.Button(onClick = { form = TemplateObra(nombre = "", ubicacion = "Bogotá, Colombia") }, shape = RoundedCornerShape(10.dp), modifier = Modifier.weight(1f)) { Text("Nueva") }
                Spacer(Modifier.width(8.dp))
                // Prefill comes from the first "cronograma" document across all obras that has
                // obraPrefill. If there is none, the form is left unchanged. The source document's
                // obraId is carried into the template.
                androidx.compose.material3.OutlinedButton(onClick = {
                    val d = Repo.data.documentos.firstOrNull { it.tipo == "cronograma" }
                    val p = d?.contenido?.obraPrefill
                    if (d != null && p != null) form = TemplateObra(d.obraId, p.nombre, p.ubicacion, p.contratante, p.licitacion, p.valorContrato, p.fechaInicio, p.fechaFin, p.plazoDias, p.categoria)
                }, shape = RoundedCornerShape(10.dp)) { Text("Desde plantilla (IA)") }
            }
            Field("Nombre del proyecto *", form.nombre) { form = form.copy(nombre = it) }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                Column(Modifier.weight(1f)) { Field("Ubicación", form.ubicacion) { form = form.copy(ubicacion = it) } }
                Column(Modifier.weight(1f)) { Text("Categoría", fontSize = 11.sp, color = A7TextFaint); Dropdown(CATEGORIES.map { it to it }, form.categoria) { form = form.copy(categoria = it) } }
            }
        } else {
            Text("Cargá los documentos que ya tengas. Al crear la obra se digitalizan todos.", fontSize = 12.sp, color = A7TextMuted)
            for (dt in DOC_TYPES) {
                val file = uris[dt.value]
                // The cortes entry keeps its own file and row-info state, so it never writes into
                // uris.
                if (dt.cortes) CortesDropzone(cortesFile, { cortesFile = it }, cortesInfo) { cortesInfo = it }
                else Dropzone(if (file != null) NewFile(file) else null, dt.label, Repo.data.documentos.any { it.tipo == dt.value && it.estado == "cargado" }) { uris = uris + (dt.value to it?.uri) }
            }
            Text("5.3 (cortes parciales por IA) se clasifica automáticamente. Las requeridas no cargadas quedan en azul y se pueden subir luego desde la obra (5.2).", fontSize = 11.sp, color = A7TextFaint)
        }
        // Files picked on the docs tab stay in state after switching back to info, so they are
        // sent whichever tab is active. Only the label changes.
        A7Button("Digitalizar y crear${if (tab == "docs") " con documentos" else ""}", enabled = valid) {
            // These are copied into locals so the null checks below can smart-cast the delegated
            // state values.
            val uri = cortesFile?.uri; val info = cortesInfo
            // Cortes invoices are classified only when both the Excel file and its row info are
            // set. If either is missing, facturas stays null.
            val facturas: List<CorteFactura>? = if (uri != null && info != null) Repo.clasificarCortesDesdeExcel(uri, info.filaInicioAvance, info.filaInicioFactura) else null
            // A cleared dropzone stores a null Uri under its key instead of removing the key.
            // Dropping nulls here is what makes the !! hold.
            val docs = uris.filterValues { it != null }.mapValues { NewFile(it.value!!) }
            val nueva = Repo.addObra(form, docs, facturas, cortesFile)
            // The new obra becomes active before the form closes, so the list and later screens
            // see it.
            Repo.setActiveObraId(nueva.id); onClose()
        }; A7Button("Cancelar", variant = A7BtnVariant.ghost, onClick = onClose)
    }
}
