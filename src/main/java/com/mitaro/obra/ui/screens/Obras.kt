/*
 * Lists construction projects (obras), creates a new one with optional documents and an
 * activity-based schedule, and shows one obra's detail with its document repository. All data is
 * read from and written to the shared Repo object: obrasVisibles, data.documentos,
 * data.cronograma, role and activeObraId. ObrasScreen swaps itself for NewObraForm through a local
 * flag. The form builds a TemplateObra and collects one file per DOC_TYPES key, then calls
 * Repo.addObra, optionally generarCronogramaNativo, and sets Repo.activeObraId. Repo.role gates
 * the UI: "patron" can create, delete and upload, while "residente" and "siso" see neither
 * contract values nor the document repository.
 */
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Apartment
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.material.icons.outlined.InsertDriveFile
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material.icons.outlined.TrendingUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mitaro.obra.data.CorteFactura
import com.mitaro.obra.data.CronogramaItem
import com.mitaro.obra.data.Documento
import com.mitaro.obra.data.NewFile
import com.mitaro.obra.data.Obra
import com.mitaro.obra.data.Repo
import com.mitaro.obra.data.TemplateObra
import com.mitaro.obra.nav.Navigator
import com.mitaro.obra.ui.components.A7Card
import com.mitaro.obra.ui.components.A7Progress
import com.mitaro.obra.ui.components.Badge
import com.mitaro.obra.ui.components.EmptyState
import com.mitaro.obra.ui.components.InfoCell
import com.mitaro.obra.ui.components.SectionTitle
import com.mitaro.obra.ui.fdate
import com.mitaro.obra.ui.hoy
import com.mitaro.obra.ui.money
import com.mitaro.obra.ui.theme.A7Blue
import com.mitaro.obra.ui.theme.A7Green
import com.mitaro.obra.ui.theme.A7GreenBg
import com.mitaro.obra.ui.theme.A7Ink
import com.mitaro.obra.ui.theme.A7Red
import com.mitaro.obra.ui.theme.A7Slate
import com.mitaro.obra.ui.theme.A7SlateBg
import com.mitaro.obra.ui.theme.A7Surface2
import com.mitaro.obra.ui.theme.A7TextFaint
import com.mitaro.obra.ui.theme.A7TextMuted
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.min

/**
 * Ordered document categories that drive both the form's dropzones and the detail screen's
 * repository, in this order. Each key is matched against Documento.tipo and used as the map key
 * for uploaded files. money = true makes the upload dialog show an amount field. cortes = true,
 * set here only on "factura_corte", makes the form show the cortes dropzone instead of a plain
 * one.
 */
val DOC_TYPES = listOf(
    DocType("contrato", "Contrato", Icons.Outlined.Description, money = true),
    DocType("poliza", "Pólizas", Icons.Outlined.Shield),
    DocType("acta_inicio", "Acta de Inicio", Icons.Outlined.Flag),
    DocType("cronograma", "Cronograma de obra", Icons.Outlined.CalendarMonth),
    DocType("acta_avance", "Actas de Avance / Corte", Icons.Outlined.TrendingUp, money = true),
    DocType("factura_corte", "Facturas de Corte", Icons.Outlined.ReceiptLong, money = true, cortes = true),
    DocType("acta_final", "Acta Final Recibido de Obra", Icons.Outlined.CheckCircle),
    DocType("certificacion", "Certificación", Icons.Outlined.Star),
)

/**
 * Shows a card per visible obra, or the creation form while showForm is true. Contract values are
 * masked for some roles, and only "patron" gets the add button.
 */
@Composable
fun ObrasScreen(nav: Navigator) {
    var showForm by remember { mutableStateOf(false) }
    // Returning early replaces the whole list with the form. The form's onClose resets the flag,
    // so the next recomposition draws the list again and picks up a newly added obra.
    if (showForm) { NewObraForm(onClose = { showForm = false }); return }
    // Read on every recomposition, so the list reflects whatever Repo holds at that moment.
    val obras = Repo.obrasVisibles()

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("Obras", fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, color = A7Ink)
            // Anything whose estado is not exactly "finalizada" counts as in execution. For
            // example, 5 obras with 2 finalized show "5 proyectos · 3 en ejecución".
            Text("${obras.size} proyectos · ${obras.count { it.estado != "finalizada" }} en ejecución", fontSize = 13.sp, color = A7TextMuted)
            // For each card, docsOk counts only documents of this obra whose estado is "cargado",
            // scanning the whole document list once per card.
            obras.forEach { o ->
                val docsOk = Repo.data.documentos.count { it.obraId == o.id && it.estado == "cargado" }
                // The whole card is clickable, and its click handler is built by OpenObraAction
                // from this obra and the navigator.
                A7Card(Modifier.clickable(onClick = OpenObraAction(o, nav))) {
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
                    // Bar colour thresholds are 70 and above green, 40 to 69 blue, and below 40
                    // red. For example, 55% is drawn blue.
                    A7Progress(o.avanceFisico, if (o.avanceFisico >= 70) A7Green else if (o.avanceFisico >= 40) A7Blue else A7Red)
                    Spacer(Modifier.height(12.dp))
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                        Text("$docsOk documentos", fontSize = 12.sp, color = A7TextFaint)
                        // Contract value is hidden from site roles
                        Text(if (Repo.role != "residente" && Repo.role != "siso") money(o.valorContrato) else "—", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = A7Ink)
                    }
                }
            }
            // Extra bottom space keeps the last card from sitting under the floating button.
            Spacer(Modifier.height(70.dp))
        }
        // Only the "patron" role gets the button that opens the creation form.
        if (Repo.role == "patron") {
            FloatingActionButton(onClick = { showForm = true }, containerColor = A7Red, contentColor = Color.White,
                modifier = Modifier.align(Alignment.BottomEnd).padding(20.dp)) { Icon(Icons.Filled.Add, "Nueva obra") }
        }
    }
}

/**
 * Two-tab creation form whose state lives in this composable. Switching between "info" and "docs"
 * keeps everything typed or picked, and closing discards it.
 */
@Composable
private fun NewObraForm(onClose: () -> Unit) {
    var tab by remember { mutableStateOf("info") }
    // Both the initial state and the "Nueva" button start from this blank template with a default
    // location.
    var form by remember { mutableStateOf(TemplateObra(nombre = "", ubicacion = "Bogotá, Colombia")) }
    // Keyed by DOC_TYPES key. A cleared dropzone stores null under its key, and nulls are dropped
    // before submitting.
    var uris by remember { mutableStateOf(mapOf<String, Uri?>()) }
    var cortesFile by remember { mutableStateOf<NewFile?>(null) }
    // Holds the start rows for the cortes spreadsheet; classification only runs when both this and
    // cortesFile are set.
    var cortesInfo by remember { mutableStateOf<InformeAvanceCortesInfo?>(null) }
    // Checked by default; it only has an effect when the created obra ends up with activities.
    var generarCrono by remember { mutableStateOf(true) }
    // Only name and contratante are required; every other field may be left empty. A name of
    // only spaces does not count.
    val valid = form.nombre.isNotBlank() && form.contratante.isNotBlank()
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) { IconButton(onClick = onClose) { A7Icon(Icons.Filled.ArrowBack, "Volver") }; Text("Nueva obra", fontSize = 20.sp, fontWeight = FontWeight.ExtraBold, color = A7Ink) }
        TabStrip(listOf("info" to "Información", "docs" to "Documentos"), tab) { tab = it }
        if (tab == "info") {
            Text("¿Cómo querés crearla?", fontSize = 12.sp, color = A7TextMuted)
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // Resets the form fields to the blank template. Picked documents and the cortes
                // file are kept.
                Button(onClick = { form = TemplateObra(nombre = "", ubicacion = "Bogotá, Colombia") }, shape = RoundedCornerShape(10.dp), modifier = Modifier.weight(1f)) { Text("Nueva") }
                Spacer(Modifier.width(8.dp))
                // Fills the form from the prefill of the first "cronograma" document anywhere in
                // Repo that carries one, without filtering by obra. If none exists, the form stays
                // unchanged.
                OutlinedButton(onClick = {
                    val d = Repo.data.documentos.firstOrNull { it.tipo == "cronograma" && it.contenido?.obraPrefill != null }
                    val p = d?.contenido?.obraPrefill
                    if (d != null && p != null) form = TemplateObra(d.obraId, p.nombre, p.ubicacion, p.contratante, p.licitacion, p.valorContrato, p.fechaInicio, p.fechaFin, p.plazoDias, p.categoria)
                }, shape = RoundedCornerShape(10.dp)) { Text("Desde plantilla (IA)") }
            }
            Field("Nombre del proyecto *", form.nombre) { form = form.copy(nombre = it) }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                Column(Modifier.weight(1f)) { Field("Ubicación", form.ubicacion) { form = form.copy(ubicacion = it) } }
                // Each category is used both as the stored value and as its label.
                Column(Modifier.weight(1f)) { Dropdown("Categoría", CATEGORIES.map { it to it }, form.categoria) { form = form.copy(categoria = it) } }
            }
            // Must be non-blank for the create button to enable.
            OutlinedTextField(form.contratante, { form = form.copy(contratante = it) }, label = { Text("Contratante (nombre exacto *)") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // The dates are free text with no format check here.
                Box(Modifier.weight(1f)) { OutlinedTextField(form.fechaInicio, { form = form.copy(fechaInicio = it) }, label = { Text("Inicio") }, modifier = Modifier.fillMaxWidth(), singleLine = true) }
                Box(Modifier.weight(1f)) { OutlinedTextField(form.fechaFin, { form = form.copy(fechaFin = it) }, label = { Text("Entrega") }, modifier = Modifier.fillMaxWidth(), singleLine = true) }
            }
            // Non-digits are stripped as the user types, so "1.200.000" is stored as "1200000".
            OutlinedTextField(form.valorContrato, { form = form.copy(valorContrato = it.filter(Char::isDigit)) }, label = { Text("Valor COP") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
            OutlinedTextField(form.objeto, { form = form.copy(objeto = it) }, label = { Text("Objeto del contrato (opcional)") }, modifier = Modifier.fillMaxWidth())
            // Activity list → optional auto-schedule
            OutlinedTextField(
                form.actividades, { form = form.copy(actividades = it) },
                label = { Text("Actividades a realizar (una por línea — se usarán para el cronograma)") },
                modifier = Modifier.fillMaxWidth().height(140.dp)
            )
            // Controls whether the schedule is generated after the obra is created.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(generarCrono, { generarCrono = it })
                Text("Generar cronograma a partir de las actividades", color = A7Ink, fontSize = 13.sp)
            }
        } else {
            Text("Cargá los documentos que ya tengas. Al crear la obra se digitalizan todos.", fontSize = 12.sp, color = A7TextMuted)
            // One dropzone per document type in DOC_TYPES order. The cortes type gets the
            // spreadsheet dropzone with its own state instead of an entry in uris.
            for (dt in DOC_TYPES) {
                val uri = uris[dt.key]
                if (dt.cortes) CortesDropzone(cortesFile, { cortesFile = it }, cortesInfo) { cortesInfo = it }
                else Dropzone(if (uri != null) NewFile(uri) else null, dt.label, false) { uris = uris + (dt.key to it?.uri) }
            }
            Text("5.3 (cortes parciales por IA) se clasifica automáticamente. Las requeridas no cargadas quedan en azul y se pueden subir luego desde la obra (5.2).", fontSize = 11.sp, color = A7TextFaint)
        }
        // Enabled only when name and contratante are non-blank. The label gains " con documentos"
        // on the docs tab, but the same action runs on either tab.
        A7Button("Digitalizar y crear${if (tab == "docs") " con documentos" else ""}", enabled = valid) {
            val uri = cortesFile?.uri; val info = cortesInfo
            // The cortes spreadsheet is classified only when both the file and its row info are
            // present; otherwise null is passed to addObra.
            val facturas: List<CorteFactura>? = if (uri != null && info != null) Repo.clasificarCortesDesdeExcel(uri, info.filaInicioAvance, info.filaInicioFactura) else null
            // Keeps only picked files, so the forced non-null unwrap cannot fail after the filter.
            val docs = uris.filterValues { it != null }.mapValues { NewFile(it.value!!) }
            val nueva = Repo.addObra(form, docs, facturas, cortesFile)
            // Uses the activities stored on the created obra rather than the raw form text, and
            // skips the schedule when there are none.
            if (generarCrono && nueva.actividades.isNotEmpty()) {
                generarCronogramaNativo(nueva, nueva.actividades)
            }
            // The new obra becomes the active one before the form closes.
            Repo.activeObraId = nueva.id; onClose()
        }; A7Button("Cancelar", variant = A7BtnVariant.ghost, onClick = onClose)
    }
}

val TIPOS_CONTRATO = listOf("Progreso Mes Vencido", "Progreso Mes Actual", "Por Hitos", "Precio Fijo")
val ACTIVIDADES_DEFAULT = listOf("Preliminares y demoliciones","Fundaciones y cimentación","Estructura de concreto","Mampostería y muros","Instalaciones eléctricas","Instalaciones hidrosanitarias","Cubierta y aislamiento","Carpintería metálica","Revoques y enlucidos","Pisos y revestimientos","Carpintería de madera","Pintura exterior e interior","Obras exteriores y paisajismo","Limpieza final y entrega")
val DIAS_LABORABLES = 30

// Splits the obra's date range into overlapping stretches, one per activity, and appends them
// to the schedule after the items the obra already has.
fun generarCronogramaNativo(obra: Obra, actividades: List<String>) {
    // Both dates must be in the "yyyy-MM-dd" form to be read.
    val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    // If the start date cannot be parsed, nothing is added to the schedule.
    val ini = runCatching { fmt.parse(obra.fechaInicio)!!.time }.getOrNull() ?: return
    // An unreadable delivery date falls back to 60 days after the start.
    val fin = runCatching { fmt.parse(obra.fechaEntrega)!!.time }.getOrDefault(ini + 60L * 24 * 3600 * 1000)
    // Whole days between the two dates, with a floor of 7. An end date before the start therefore
    // still yields 7 days.
    val totalDias = maxOf(7L, (fin - ini) / (24 * 3600 * 1000L))
    val n = actividades.size
    // Days per activity, kept fractional. For example, 30 days and 3 activities give 10.
    val tramo = totalDias.toDouble() / n
    // New items are numbered after the ones this obra already has, so 4 existing items make the
    // new ones 5, 6 and 7.
    val existentes = Repo.data.cronograma.count { it.obraId == obra.id }
    actividades.forEachIndexed { i, act ->
        val aIni = ini + (i * tramo).toLong() * (24 * 3600 * 1000L)
        val aFinCalc = ini + ((i + 1.6) * tramo).toLong() * (24 * 3600 * 1000L)
        val aFin = min(fin, aFinCalc)
        Repo.addCronogramaItem(CronogramaItem(
            id = "CRO-${System.currentTimeMillis()}$i", obraId = obra.id, item = existentes + i + 1,
            actividad = act, inicio = fmt.format(Date(aIni)), fin = fmt.format(Date(aFin)),
            critica = i == 0 || i == n - 1, avance = 0, estado = "pendiente"))
    }
}

/**
 * Shows one obra's summary, its contracted activities and, for roles other than "residente" and
 * "siso", the per-type document repository. Deleting and uploading are available only to "patron".
 */
@Composable
fun ObraDetailScreen(id: String, nav: Navigator) {
    val o = Repo.obra(id)
    // An unknown id shows an empty state and stops here.
    if (o == null) { EmptyState(Icons.Outlined.Apartment, "Obra no encontrada"); return }
    val isPatron = Repo.role == "patron"
    var addType by remember { mutableStateOf<DocType?>(null) }
    // Kept as the MutableState object because DeleteObraAction receives it; the delegated var
    // below reads and writes the same state.
    val confirmDeleteState = remember { mutableStateOf(false) }
    var confirmDelete by confirmDeleteState

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)) {

        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Column(Modifier.weight(1f)) {
                Text(o.nombre, fontSize = 21.sp, fontWeight = FontWeight.ExtraBold, color = A7Ink)
                Text("${o.codigo} · ${o.tipo}", color = A7TextMuted, fontSize = 13.sp)
            }
            if (isPatron) IconButton({ confirmDelete = true }) { Icon(Icons.Outlined.Delete, "Eliminar obra", tint = A7Red) }
        }

        // The dialog stays shown while the flag is true; dismissing or cancelling only clears the
        // flag.
        if (confirmDelete) AlertDialog(
            onDismissRequest = { confirmDelete = false },
            confirmButton = {
                // Deletes the obra with everything related and goes back to the list.
                Button(DeleteObraAction(o, nav, confirmDeleteState), colors = ButtonDefaults.buttonColors(containerColor = A7Red)) { Text("Eliminar") }
            },
            dismissButton = { TextButton({ confirmDelete = false }) { Text("Cancelar") } },
            title = { Text("Eliminar esta obra") },
            text = { Text("Se eliminará \"${o.nombre}\" con todos sus documentos, cronograma, reportes, inventario y contabilidad. Esta acción no se puede deshacer y también se borra del portal web.") }
        )

        A7Card {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Badge(o.estado)
                // Same role rule as the list: "residente" and "siso" never see the contract value.
                if (Repo.role != "residente" && Repo.role != "siso") Text(money(o.valorContrato), fontWeight = FontWeight.Bold, color = A7Ink)
            }
            Spacer(Modifier.height(12.dp))
            Row(Modifier.fillMaxWidth()) { InfoCell("Contratante", o.contratante, Modifier.weight(1f)); InfoCell("Contratista", o.contratista, Modifier.weight(1f)) }
            Spacer(Modifier.height(10.dp))
            Row(Modifier.fillMaxWidth()) { InfoCell("Inicio", fdate(o.fechaInicio), Modifier.weight(1f)); InfoCell("Entrega", fdate(o.fechaEntrega), Modifier.weight(1f)) }
            Spacer(Modifier.height(12.dp))
            Text("Objeto del contrato", color = A7TextMuted, fontSize = 12.sp); Text(o.objeto, fontSize = 13.5.sp, color = A7Ink)
            Spacer(Modifier.height(12.dp))
            A7Progress(o.avanceFisico, A7Green)
        }

        // The activities card is drawn only when the obra has activities, numbered from 1.
        if (o.actividades.isNotEmpty()) A7Card {
            SectionTitle("Actividades contratadas")
            Spacer(Modifier.height(6.dp))
            o.actividades.forEachIndexed { i, act ->
                Row(Modifier.padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("${i + 1}.", color = A7TextFaint, fontSize = 12.sp, modifier = Modifier.width(24.dp))
                    Text(act, fontSize = 13.sp, color = A7Ink)
                }
            }
        }

        // The whole document repository is hidden from "residente" and "siso".
        if (Repo.role != "residente" && Repo.role != "siso") {
            Text("Repositorio documental", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = A7Ink)
            // For each type, only this obra's documents of that type with estado "cargado" are
            // listed.
            DOC_TYPES.forEach { dt ->
                val docs = Repo.data.documentos.filter { it.obraId == o.id && it.tipo == dt.key && it.estado == "cargado" }
                A7Card(padding = 0) {
                    Row(Modifier.fillMaxWidth().background(A7Surface2).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The icon turns green with a check once at least one document of the type
                        // is loaded.
                        Box(Modifier.size(34.dp).clip(RoundedCornerShape(9.dp)).background(if (docs.isNotEmpty()) A7GreenBg else A7SlateBg), contentAlignment = Alignment.Center) {
                            Icon(if (docs.isNotEmpty()) Icons.Outlined.CheckCircle else dt.icon, null, tint = if (docs.isNotEmpty()) A7Green else A7Slate, modifier = Modifier.size(18.dp))
                        }
                        Spacer(Modifier.width(10.dp))
                        Text(dt.label, fontWeight = FontWeight.SemiBold, color = A7Ink, fontSize = 13.5.sp, modifier = Modifier.weight(1f))
                        // "patron" gets an upload button for every type. Other roles see a pending
                        // badge only for types with no documents.
                        if (isPatron) TextButton({ addType = dt }) { Icon(Icons.Outlined.Add, null, modifier = Modifier.size(16.dp)); Spacer(Modifier.width(4.dp)); Text("Cargar") }
                        else if (docs.isEmpty()) Badge("pendiente")
                    }
                    Column(Modifier.padding(horizontal = 12.dp)) {
                        if (docs.isEmpty()) Text("Sin documentos cargados", color = A7TextFaint, fontSize = 12.sp, modifier = Modifier.padding(vertical = 10.dp))
                        else docs.forEach { d ->
                            Row(Modifier.fillMaxWidth().padding(vertical = 9.dp), verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Outlined.InsertDriveFile, null, tint = A7TextMuted, modifier = Modifier.size(16.dp))
                                Spacer(Modifier.width(8.dp))
                                Column(Modifier.weight(1f)) {
                                    // A blank document name falls back to the type's label.
                                    Text(d.nombre.ifBlank { dt.label }, fontSize = 12.5.sp, fontWeight = FontWeight.Medium, color = A7Ink)
                                    Text(docSub(d), color = A7TextFaint, fontSize = 11.sp)
                                }
                                // The delete handler for this one document comes from
                                // RemoveDocumentoAction.
                                if (isPatron) IconButton(RemoveDocumentoAction(d)) { Icon(Icons.Outlined.Delete, "Eliminar documento", tint = A7Red, modifier = Modifier.size(16.dp)) }
                            }
                        }
                    }
                }
            }
        }
    }

    // Drawn outside the column while a type is selected; dismissing clears addType, which removes
    // the dialog.
    addType?.let { UploadDocDialog(o.id, it) { addType = null } }
}

/**
 * Builds a document's subtitle from its date, then adds the amount, validity and corte parts only
 * when each is non-null, in that order. An example result is "date · amount · Corte 2 (40%)".
 */
private fun docSub(d: Documento): String = buildString {
    append(fdate(d.fecha))
    d.monto?.let { append(" · ${money(it)}") }
    d.vigencia?.let { append(" · Vig. $it") }
    d.corte?.let { append(" · Corte $it (${d.porcentaje}%)") }
}

/**
 * Collects a name, date and optional amount for a new document of the given type. Its state is
 * remembered inside the dialog, so each opening starts again from the defaults.
 */
@Composable
private fun UploadDocDialog(obraId: String, dt: DocType, onDismiss: () -> Unit) {
    // Defaults to the type's label with ".pdf" appended.
    val nombre = remember { mutableStateOf(dt.label + ".pdf") }
    // Defaults to today's date as returned by hoy().
    val fecha = remember { mutableStateOf(hoy()) }
    // Digits only; an empty amount is saved as no amount. Types without money never show this
    // field.
    val monto = remember { mutableStateOf("") }
    // Confirming saves the record as "cargado" and then closes the dialog. Dismissing or
    // cancelling saves nothing. The date is stored as typed, without checking its format.
    AlertDialog(onDismissRequest = onDismiss, title = { Text("Subir ${dt.label}") },
        text = { Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Only the record's name is typed here; no file is picked in this dialog.
            OutlinedTextField(value = nombre.value, onValueChange = { nombre.value = it }, singleLine = true, label = { Text("Archivo") }, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(value = fecha.value, onValueChange = { fecha.value = it }, singleLine = true, label = { Text("Fecha (dd/mm/aaaa)") }, modifier = Modifier.fillMaxWidth())
            // The amount field is only shown for document types that carry money
            if (dt.money) OutlinedTextField(value = monto.value, onValueChange = MontoInput(monto), singleLine = true, label = { Text("Monto (S/)") }, modifier = Modifier.fillMaxWidth())
            // The dialog records metadata only; the file itself is attached later.
            Text("El archivo PDF/foto se adjunta luego (cámara o explorador).", fontSize = 11.5.sp, color = A7TextFaint)
        } },
        confirmButton = { Button(onClick = UploadDocAction(obraId, dt, onDismiss, nombre, fecha, monto), colors = ButtonDefaults.buttonColors(containerColor = A7Red)) { Text("Subir") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } })
}

// State accessors used by the upload-document dialog for its name, date and amount fields.
internal var MutableState<String>.uploadDocNombre: String
    get() = value
    set(newValue) { value = newValue }

/**
 * A plain pass-through to value that works on any MutableState<String>, not only the dialog's
 * date.
 */
internal var MutableState<String>.uploadDocFecha: String
    get() = value
    set(newValue) { value = newValue }

/**
 * A plain pass-through to value that works on any MutableState<String>, not only the dialog's
 * amount.
 */
internal var MutableState<String>.uploadDocMonto: String
    get() = value
    set(newValue) { value = newValue }
