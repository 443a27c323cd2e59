package com.mitaro.obra.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.mitaro.obra.data.Foto
import com.mitaro.obra.data.Repo
import com.mitaro.obra.data.SstReporte
import com.mitaro.obra.device.rememberCameraCapture
import com.mitaro.obra.device.Notifier
import com.mitaro.obra.ui.hoy
import com.mitaro.obra.ui.components.A7Card
import com.mitaro.obra.ui.theme.A7Ink
import com.mitaro.obra.ui.theme.A7Navy
import com.mitaro.obra.ui.theme.A7Red
import com.mitaro.obra.ui.theme.A7TextFaint
import com.mitaro.obra.ui.theme.A7TextMuted

/* ── Reporte fotográfico SST — informe diario de seguridad ──────────────── */

@Composable
private fun NewSstReporteForm(onClose: () -> Unit) {
    val ctx = LocalContext.current
    val obras = Repo.data.obras
    // Starts on the active obra, else the first obra, else "" when there are none. A blank id
    // keeps the save button disabled.
    var obraId by remember { mutableStateOf(Repo.activeObraId ?: obras.firstOrNull()?.id ?: "") }
    var descripcion by remember { mutableStateOf("") }
    var fotos by remember { mutableStateOf(listOf<Foto>()) }
    // Each capture replaces the list with a new one that has the photo appended, so the state
    // change triggers recomposition.
    val capture = rememberCameraCapture { foto -> fotos = fotos + foto }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClose) { Icon(Icons.Filled.ArrowBack, null) }
            Text("Nuevo reporte fotográfico", color = A7Ink, fontSize = 19.sp, fontWeight = FontWeight.Bold)
        }
        Text("Informe fotográfico diario de seguridad — charlas, EPP, inspecciones y delimitación.",
            color = A7TextMuted, fontSize = 13.sp)
        // Options are (id, nombre) pairs. The id is stored and the name is shown.
        Dropdown("Obra", obras.map { it.id to it.nombre }, obraId) { obraId = it }
        OutlinedTextField(descripcion, { descripcion = it }, Modifier.fillMaxWidth().height(120.dp),
            label = { Text("Descripción / observaciones") })

        A7Card {
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                Text("Registro fotográfico", color = A7Ink, fontWeight = FontWeight.SemiBold)
                Button(capture, colors = ButtonDefaults.buttonColors(containerColor = A7Navy),
                    contentPadding = PaddingValues(horizontal = 14.dp, vertical = 8.dp)) {
                    Icon(Icons.Filled.CameraAlt, null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(6.dp))
                    Text("Tomar foto", fontSize = 12.sp)
                }
            }
            Spacer(Modifier.height(10.dp))
            // An empty list shows the hint in place of the photo row. Saving with zero photos is
            // still allowed.
            if (fotos.isEmpty()) {
                Text("Sin fotos aún. La cámara sella GPS + fecha automáticamente.",
                    color = A7TextFaint, fontSize = 12.sp)
            } else PhotoRow(fotos)
        }

        Button(onClick = {
            if (obraId.isNotBlank()) {
                Repo.addSstReporte(SstReporte(
                    id = "SST-" + System.currentTimeMillis(), obraId = obraId, fecha = hoy(),
                    autorId = Repo.user?.id ?: "USR-004", tipo = "fotos", descripcion = descripcion, fotos = fotos))
                // The obra name becomes "" if the lookup fails. For example, three photos give
                // "<nombre> · 3 fotos".
                Notifier.notify(ctx, "Reporte fotográfico SST", "${Repo.obra(obraId)?.nombre ?: ""} · ${fotos.size} fotos")
                // Closes only after the report is stored and the notification is sent.
                onClose()
            }
        }, modifier = Modifier.fillMaxWidth().height(50.dp), enabled = obraId.isNotBlank(),
            shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = A7Red)) {
            Icon(Icons.Filled.Save, null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp)); Text("Guardar reporte fotográfico", fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(30.dp))
    }
}
