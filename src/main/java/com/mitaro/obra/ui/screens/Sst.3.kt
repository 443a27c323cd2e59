package com.mitaro.obra.ui.screens

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Attachment
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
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
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import com.mitaro.obra.data.Repo
import com.mitaro.obra.data.SstFormato
import com.mitaro.obra.device.Notifier
import com.mitaro.obra.ui.components.A7Card
import com.mitaro.obra.ui.hoy
import com.mitaro.obra.ui.theme.A7Ink
import com.mitaro.obra.ui.theme.A7Red
import com.mitaro.obra.ui.theme.A7TextMuted

/**
 * The first entry is the form's default selection, so reordering changes what is preselected.
 */
private val SST_FORMATOS = listOf(
    "Permiso de trabajo en alturas",
    "ATS — Análisis de Trabajo Seguro",
    "Charla diaria de seguridad",
    "Inspección de EPP",
    "Acta de vecindad",
)

@Composable
private fun NewSstFormatoForm(onClose: () -> Unit) {
    val ctx = LocalContext.current
    val obras = Repo.data.obras
    // Starts on the active obra, else the first listed one, else an empty id; an empty id keeps
    // the register button disabled.
    var obraId by remember { mutableStateOf(Repo.activeObraId ?: obras.firstOrNull()?.id ?: "") }
    var formato by remember { mutableStateOf(SST_FORMATOS.first()) }
    var firmadoPor by remember { mutableStateOf("") }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onClose) { Icon(Icons.Default.ArrowBack, null, tint = A7Ink) }
            Text("Subir formato firmado", color = A7Ink, fontSize = 19.sp, fontWeight = FontWeight.Bold)
        }
        Text("Registra el formato de seguridad firmado por la cuadrilla o los asistentes.",
            color = A7TextMuted, fontSize = 13.sp)

        Dropdown("Obra", obras.map { it.id to it.nombre }, obraId) { obraId = it }
        // Value and label are the same string, so the stored formato is the display text itself.
        Dropdown("Formato", SST_FORMATOS.map { it to it }, formato) { formato = it }

        OutlinedTextField(value = firmadoPor, onValueChange = { firmadoPor = it },
            label = { Text("Firmado por (supervisor / asistentes)") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth())

        A7Card {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Attachment, null, tint = A7TextMuted, modifier = Modifier.size(20.dp))
                Spacer(Modifier.width(8.dp))
                Text("Adjuntar formato (foto / PDF escaneado) — opcional", color = A7TextMuted, fontSize = 12.sp)
            }
        }

        Button(
            onClick = {
                if (obraId.isNotBlank() && formato.isNotBlank()) {
                    // The record id is "SSF-" plus the current epoch milliseconds. The status is
                    // fixed to "firmado", and the creator falls back to "USR-004" when no user is
                    // set.
                    Repo.addSstFormato(
                        SstFormato("SSF-${System.currentTimeMillis()}", obraId, hoy(),
                            formato, "firmado", firmadoPor, null, Repo.user?.id ?: "USR-004"),
                    )
                    // If the obra is not found by id, the notification text still goes out, with
                    // an empty name after the separator.
                    Notifier.notify(ctx, "Formato firmado subido", "$formato · ${Repo.obra(obraId)?.nombre ?: ""}")
                    // The form closes only after saving, so a blank obra leaves it open with its
                    // input kept.
                    onClose()
                }
            },
            modifier = Modifier.fillMaxWidth().height(50.dp),
            enabled = obraId.isNotBlank(),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = A7Red),
        ) { Text("Registrar formato", fontWeight = FontWeight.Bold) }
        Spacer(Modifier.height(30.dp))
    }
}
