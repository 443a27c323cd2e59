package com.mitaro.obra.ui.screens

import androidx.compose.foundation.background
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
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Apartment
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.InsertDriveFile
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mitaro.obra.data.Documento
import com.mitaro.obra.data.Repo
import com.mitaro.obra.nav.Navigator
import com.mitaro.obra.ui.fdate
import com.mitaro.obra.ui.money
import com.mitaro.obra.ui.components.A7Card
import com.mitaro.obra.ui.components.A7Progress
import com.mitaro.obra.ui.components.Badge
import com.mitaro.obra.ui.components.EmptyState
import com.mitaro.obra.ui.components.InfoCell
import com.mitaro.obra.ui.components.SectionTitle
import com.mitaro.obra.ui.theme.A7Green
import com.mitaro.obra.ui.theme.A7GreenBg
import com.mitaro.obra.ui.theme.A7Ink
import com.mitaro.obra.ui.theme.A7Red
import com.mitaro.obra.ui.theme.A7Slate
import com.mitaro.obra.ui.theme.A7SlateBg
import com.mitaro.obra.ui.theme.A7Surface2
import com.mitaro.obra.ui.theme.A7TextFaint
import com.mitaro.obra.ui.theme.A7TextMuted

@Composable
fun ObraDetailScreen(id: String, nav: Navigator) {
    // A missing obra (for example, just deleted elsewhere) shows an empty state and returns before
    // any state is remembered or drawn.
    val o = Repo.obra(id)
    if (o == null) { EmptyState(Icons.Outlined.Apartment, "Obra no encontrada"); return }
    // Only the "patron" role gets the delete-obra, upload and delete-document controls on this
    // screen.
    val isPatron = Repo.role == "patron"
    var addType by remember { mutableStateOf<DocType?>(null) }
    var confirmDelete by remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)) {

        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Column(Modifier.weight(1f)) {
                Text(o.nombre, fontSize = 21.sp, fontWeight = FontWeight.ExtraBold, color = A7Ink)
                Text("${o.codigo} · ${o.tipo}", color = A7TextMuted, fontSize = 13.sp)
            }
            if (isPatron) IconButton({ confirmDelete = true }) { Icon(Icons.Outlined.Delete, null, tint = A7Red) }
        }

        if (confirmDelete) AlertDialog(
            onDismissRequest = { confirmDelete = false },
            confirmButton = {
                Button({
                    // The id is captured before the asynchronous delete so the callback does not
                    // depend on later reads of the obra.
                    val oid = o.id
                    // The screen navigates back only on success; on failure the user stays here
                    // with an error toast.
                    Repo.deleteObra(oid) { ok -> if (ok) { Repo.toast("Obra eliminada", true); nav.back() } else Repo.toast("No se pudo eliminar la obra", false) }
                    // The dialog closes right away, before the delete result arrives, so it cannot
                    // be confirmed twice while the call is pending.
                    confirmDelete = false
                }, colors = ButtonDefaults.buttonColors(containerColor = A7Red)) { Text("Eliminar") }
            },
            dismissButton = { TextButton({ confirmDelete = false }) { Text("Cancelar") } },
            title = { Text("Eliminar esta obra") },
            text = { Text("Se eliminará \"${o.nombre}\" con todos sus documentos, cronograma, reportes, inventario y contabilidad. Esta acción no se puede deshacer y también se borra del portal web.") }
        )

        A7Card {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Badge(o.estado)
                // The contract value is hidden from the "residente" and "siso" roles.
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

        if (o.actividades.isNotEmpty()) A7Card {
            SectionTitle("Actividades contratadas")
            Spacer(Modifier.height(6.dp))
            // The list is numbered from 1 for display, so index 0 shows as "1.".
            o.actividades.forEachIndexed { i, act ->
                Row(Modifier.padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("${i + 1}.", color = A7TextFaint, fontSize = 12.sp, modifier = Modifier.width(24.dp))
                    Text(act, fontSize = 13.sp, color = A7Ink)
                }
            }
        }

        // The same two roles also never see the document repository.
        if (Repo.role != "residente" && Repo.role != "siso") {
            Text("Repositorio documental", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = A7Ink)
            DOC_TYPES.forEach { dt ->
                val docs = Repo.data.documentos.filter { it.obraId == o.id && it.tipo == dt.key && it.estado == "cargado" }
                A7Card(padding = 0.dp) {
                    Row(Modifier.fillMaxWidth().background(A7Surface2).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The green check replaces the type icon as soon as at least one loaded
                        // document exists.
                        Box(Modifier.size(34.dp).clip(RoundedCornerShape(9.dp)).background(if (docs.isNotEmpty()) A7GreenBg else A7SlateBg), contentAlignment = Alignment.Center) {
                            Icon(if (docs.isNotEmpty()) Icons.Outlined.CheckCircle else dt.icon, null, tint = if (docs.isNotEmpty()) A7Green else A7Slate, modifier = Modifier.size(18.dp))
                        }
                        Spacer(Modifier.width(10.dp))
                        Text(dt.label, fontWeight = FontWeight.SemiBold, color = A7Ink, fontSize = 13.5.sp, modifier = Modifier.weight(1f))
                        // A patron always gets the upload button; other roles instead see a
                        // "pendiente" badge, and only while the type has no documents.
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
                                    // A blank document name falls back to the type label so the
                                    // row is never empty.
                                    Text(d.nombre.ifBlank { dt.label }, fontSize = 12.5.sp, fontWeight = FontWeight.Medium, color = A7Ink)
                                    Text(docSub(d), color = A7TextFaint, fontSize = 11.sp)
                                }
                                // The document stays listed when removal fails, and the failure
                                // toast blames the lack of a connection.
                                if (isPatron) IconButton({ Repo.removeDoc(d) { ok -> if (ok) Repo.toast("Documento eliminado", true) else Repo.toast("No se pudo eliminar (sin conexión)", false) } }) { Icon(Icons.Outlined.Delete, null, tint = A7Red, modifier = Modifier.size(16.dp)) }
                            }
                        }
                    }
                }
            }
        }
    }

    // This is placed outside the scrolling column. The dialog is shown while a type is selected,
    // and its dismiss callback clears the selection.
    addType?.let { UploadDocDialog(o.id, it) { addType = null } }
}

/**
 * This builds the subtitle from the date plus only the optional parts that are non-null. For
 * example, corte 3 with porcentaje 40 appends " · Corte 3 (40%)" after the date.
 */
private fun docSub(d: Documento): String = buildString {
    append(fdate(d.fecha))
    d.monto?.let { append(" · ${money(it)}") }
    d.vigencia?.let { append(" · Vig. $it") }
    d.corte?.let { append(" · Corte $it (${d.porcentaje}%)") }
}
