/*
 * Lets a client list their own quotation requests and send new ones, and holds the form pieces
 * shared with the PQR screen. SolicitarScreen filters Repo.data.solicitudes by the signed-in
 * user's id and shows each as a card with date, obra, address and photos. NewSolicitudForm keeps
 * its fields in remembered state, passes the common ones to PortalForm and adds address and photos
 * through its content slot. On send it builds a Solicitud with estado "nuevo", stores it through
 * Repo.addSolicitud and posts a notification. PortalForm then closes the form.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mitaro.obra.data.Foto
import com.mitaro.obra.data.Repo
import com.mitaro.obra.data.Solicitud
import com.mitaro.obra.device.Notifier
import com.mitaro.obra.device.rememberCameraCapture
import com.mitaro.obra.nav.Navigator
import com.mitaro.obra.ui.components.A7Card
import com.mitaro.obra.ui.components.EmptyState
import com.mitaro.obra.ui.fdate
import com.mitaro.obra.ui.hoy
import com.mitaro.obra.ui.theme.A7Ink
import com.mitaro.obra.ui.theme.A7TextMuted

// Portal del cliente: solicitudes de cotización. El patrón las ve en Tickets (segunda pestaña).
@Composable
fun SolicitarScreen(nav: Navigator) {
    // Solo las del usuario, sin filtro de obra activa; las nuevas van primero.
    val solicitudes = Repo.data.solicitudes.filter { it.clienteId == Repo.user?.id }
    ListaConBoton("Solicitar cotización", "Pide una cotización para un trabajo nuevo", "Nueva solicitud", { NewSolicitudForm(it) }) {
        if (solicitudes.isEmpty()) EmptyState(Icons.Outlined.ReceiptLong, "Sin solicitudes", "Envía tu primera solicitud de cotización")
        solicitudes.forEach { s ->
            A7Card {
                // fechaYObra drops the obra name when there is no obra or its id does not resolve,
                // leaving only the date.
                EncabezadoCard(s.asunto, fechaYObra(s.fecha, s.obraId), s.estado)
                if (s.descripcion.isNotBlank()) Text(s.descripcion, color = A7Ink, fontSize = 13.sp, modifier = Modifier.padding(top = 6.dp))
                if (s.direccion.isNotBlank()) Text(s.direccion, color = A7TextMuted, fontSize = 12.sp)
                // The photo row and its spacer appear only when the request has photos.
                if (s.fotos.isNotEmpty()) { Spacer(Modifier.height(10.dp)); PhotoRow(s.fotos) }
            }
        }
    }
}

@Composable
private fun NewSolicitudForm(onClose: () -> Unit) {
    val ctx = LocalContext.current
    var asunto by remember { mutableStateOf("") }
    var descripcion by remember { mutableStateOf("") }
    var direccion by remember { mutableStateOf("") }
    // Empty means no obra; ifBlank saves it as null.
    var obraId by remember { mutableStateOf("") }
    var fotos by remember { mutableStateOf(listOf<Foto>()) }
    // Each captured photo is appended to a new list, so earlier ones stay and the change registers
    // as state.
    val capture = rememberCameraCapture { foto -> fotos = fotos + foto }

    // The id is "SOL-" plus the current time in milliseconds; a signed-out user gives an empty
    // client id.
    PortalForm("Nueva solicitud de cotización", "Enviar solicitud", asunto, { asunto = it }, descripcion, { descripcion = it }, obraId, { obraId = it }, onClose, onEnviar = {
        Repo.addSolicitud(Solicitud(
            "SOL-" + System.currentTimeMillis(), Repo.user?.id.orEmpty(), obraId.ifBlank { null },
            asunto, descripcion, direccion, "nuevo", hoy(), fotos,
        ))
        Notifier.notify(ctx, "Solicitud de cotización enviada", asunto)
    }) {
        // These render below PortalForm's Obra picker and above its send button.
        Field("Dirección", direccion) { direccion = it }
        FotosCard(fotos, capture)
    }
}

/** Fecha y obra (si la hay), el detalle de las tarjetas del portal. */
internal fun fechaYObra(fecha: String, obraId: String?) = listOfNotNull(fdate(fecha), Repo.obra(obraId)?.nombre).joinToString(" · ")

/**
 * Formulario del portal: asunto, descripción, obra opcional (de obrasVisibles; "" = ninguna) y
 * los campos propios en [content]. Enviar pide un asunto; tras onEnviar el formulario se cierra.
 */
@Composable
internal fun PortalForm(
    titulo: String, boton: String,
    asunto: String, onAsunto: (String) -> Unit, descripcion: String, onDescripcion: (String) -> Unit,
    obraId: String, onObra: (String) -> Unit, onClose: () -> Unit, onEnviar: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    FormColumn(titulo, onClose) {
        // The subject's state lives with the caller, so each screen using PortalForm keeps its own
        // values.
        Field("Asunto", asunto, onChange = onAsunto)
        OutlinedTextField(descripcion, onDescripcion, label = { Text("Descripción") }, modifier = Modifier.fillMaxWidth().height(110.dp))
        // The "" entry comes first, so a form whose obraId starts empty shows "Ninguna". Only
        // Repo.obrasVisibles() are offered here, while the risk and visit forms list all of
        // Repo.data.obras.
        Dropdown("Obra", listOf("" to "Ninguna") + Repo.obrasVisibles().map { it.id to it.nombre }, obraId, onObra)
        content()
        // onEnviar runs before onClose, so the save still sees the caller's field values. A
        // subject of only spaces also keeps the button disabled, because isNotBlank is false for
        // it.
        A7Button(boton, asunto.isNotBlank()) { onEnviar(); onClose() }
    }
}
