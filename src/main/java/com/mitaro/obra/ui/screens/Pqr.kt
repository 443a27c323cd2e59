/*
 * Shows the signed-in client's PQR tickets as cards, with each team reply underneath, and opens a
 * form that files a new one. PqrScreen reads the tickets from Repo.data on each composition. It
 * gives ListaConBoton both the card list and a builder for NewPqrForm. NewPqrForm keeps the fields
 * in its own remembered state and passes them to the shared PortalForm. On send it builds a Ticket
 * that starts as "abierto", stores it through Repo.addTicket and posts a local notification.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mitaro.obra.data.Repo
import com.mitaro.obra.data.Ticket
import com.mitaro.obra.device.Notifier
import com.mitaro.obra.nav.Navigator
import com.mitaro.obra.ui.components.A7Card
import com.mitaro.obra.ui.components.EmptyState
import com.mitaro.obra.ui.fdate
import com.mitaro.obra.ui.hoy
import com.mitaro.obra.ui.pretty
import com.mitaro.obra.ui.theme.A7BgSoft
import com.mitaro.obra.ui.theme.A7Ink
import com.mitaro.obra.ui.theme.A7TextFaint
import com.mitaro.obra.ui.theme.A7TextMuted

// Portal del cliente: peticiones, quejas, reclamos y sugerencias, con las respuestas del equipo.

private val TIPOS_PQR = listOf("petición", "queja", "reclamo", "sugerencia")

/**
 * The list is filtered by the current user's id alone, so a client sees tickets from every obra,
 * and replies appear in the order they are stored in t.respuestas.
 */
@Composable
fun PqrScreen(nav: Navigator) {
    // Solo los del usuario, sin filtro de obra activa; los nuevos van primero.
    val tickets = Repo.data.tickets.filter { it.clienteId == Repo.user?.id }
    ListaConBoton("PQR", "Peticiones, quejas, reclamos y sugerencias", "Radicar PQR", { NewPqrForm(it) }) {
        if (tickets.isEmpty()) EmptyState(Icons.Outlined.ChatBubbleOutline, "Sin PQR", "Radica tu primera petición, queja o reclamo")
        tickets.forEach { t ->
            A7Card {
                EncabezadoCard(t.asunto, fechaYObra(t.fecha, t.obraId), t.estado)
                Text(pretty(t.tipo), color = A7TextMuted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                if (t.descripcion.isNotBlank()) Text(t.descripcion, color = A7Ink, fontSize = 13.sp, modifier = Modifier.padding(top = 6.dp))
                t.respuestas.forEach { r ->
                    Column(Modifier.padding(top = 8.dp).fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(A7BgSoft).padding(10.dp)) {
                        // An author id that Repo.usuario cannot resolve shows as "—" instead of
                        // the raw id.
                        Text((Repo.usuario(r.autorId)?.nombre ?: "—") + " · " + fdate(r.fecha), color = A7TextFaint, fontSize = 11.5.sp)
                        Text(r.texto, color = A7Ink, fontSize = 13.sp)
                    }
                }
            }
        }
    }
}

@Composable
private fun NewPqrForm(onClose: () -> Unit) {
    val ctx = LocalContext.current
    // Starts on the first entry, "petición"; the stored value is the raw string, not its pretty
    // label.
    var tipo by remember { mutableStateOf(TIPOS_PQR[0]) }
    var asunto by remember { mutableStateOf("") }
    var descripcion by remember { mutableStateOf("") }
    // Empty means no obra; the save turns it into null with ifBlank.
    var obraId by remember { mutableStateOf("") }

    // The field values live here, and PortalForm only reads and changes them through these
    // callbacks. onEnviar runs before the form closes, so the Ticket is built from the text as
    // typed. The id is "TCK-" plus the current time in milliseconds, and the same user id fills
    // both clienteId and creadoPor.
    PortalForm("Radicar PQR", "Enviar PQR", asunto, { asunto = it }, descripcion, { descripcion = it }, obraId, { obraId = it }, onClose, onEnviar = {
        val uid = Repo.user?.id.orEmpty()
        Repo.addTicket(Ticket(
            "TCK-" + System.currentTimeMillis(), tipo, obraId.ifBlank { null }, clienteId = uid, asunto = asunto,
            descripcion = descripcion, estado = "abierto", creadoPor = uid, fecha = hoy(),
        ))
        Notifier.notify(ctx, "PQR radicada", asunto)
    }) {
        // Each option pairs a raw type with its pretty label; PortalForm places this content below
        // its Obra picker.
        Dropdown("Tipo", TIPOS_PQR.map { it to pretty(it) }, tipo) { tipo = it }
    }
}
