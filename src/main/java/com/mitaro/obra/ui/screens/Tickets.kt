/*
 * Staff view of client PQR tickets and quotation requests for the active obra, split over two
 * tabs. TicketsScreen loads both lists through deLaObraActiva before drawing, so each tab label
 * shows its count whichever tab is open. The remembered tab index picks which list is drawn below.
 * TicketCard lets staff type a reply, send it and move the ticket to another state. SolicitudCard
 * offers state changes and a jump to quotations through the navigator. The click handlers come
 * from separate action functions that receive the ticket, request, text state or navigator.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ConfirmationNumber
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mitaro.obra.data.Solicitud
import com.mitaro.obra.data.Ticket
import com.mitaro.obra.nav.Navigator
import com.mitaro.obra.data.Repo
import com.mitaro.obra.ui.components.A7Card
import com.mitaro.obra.ui.components.EmptyState
import com.mitaro.obra.ui.fdate
import com.mitaro.obra.ui.pretty
import com.mitaro.obra.ui.theme.A7Ink
import com.mitaro.obra.ui.theme.A7Red
import com.mitaro.obra.ui.theme.A7Surface
import com.mitaro.obra.ui.theme.A7TextMuted

// PQR de los clientes (respuestas y estado) y sus solicitudes de cotización, ambos del portal.

@Composable
fun TicketsScreen(nav: Navigator) {
    // 0 shows tickets; any other value falls to the requests branch.
    val tab = remember { mutableStateOf(0) }
    val tickets = deLaObraActiva(Repo.data.tickets, { it.obraId }) { it.fecha }
    val solicitudes = deLaObraActiva(Repo.data.solicitudes, { it.obraId }) { it.fecha }

    Column(Modifier.fillMaxSize()) {
        Column(Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp)) {
            Text("PQR y tickets", color = A7Ink, fontSize = 21.sp, fontWeight = FontWeight.ExtraBold)
            Text("Peticiones, quejas y solicitudes de cotización de los clientes", color = A7TextMuted, fontSize = 13.sp)
        }
        Spacer(Modifier.height(10.dp))
        TabRow(selectedTabIndex = tab.value, containerColor = A7Surface, contentColor = A7Red) {
            Tab(selected = tab.value == 0, onClick = TicketsSelectFirstTab(tab), text = { Text("Tickets (${tickets.size})", fontWeight = FontWeight.SemiBold) })
            Tab(selected = tab.value == 1, onClick = TicketsSelectSecondTab(tab), text = { Text("Solicitudes (${solicitudes.size})", fontWeight = FontWeight.SemiBold) })
        }
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            if (tab.value == 0) {
                if (tickets.isEmpty()) EmptyState(Icons.Outlined.ConfirmationNumber, "Sin tickets", "Las PQR de los clientes llegan aquí")
                // key(t.id) ties each card's remembered reply text to its ticket, so a half-typed
                // reply stays with the same ticket when the list changes order or length.
                tickets.forEach { t -> key(t.id) { TicketCard(t) } }
            } else {
                if (solicitudes.isEmpty()) EmptyState(Icons.Outlined.ReceiptLong, "Sin solicitudes", "Las solicitudes de cotización de los clientes llegan aquí")
                // SolicitudCard keeps no remembered state, so these cards are not keyed.
                solicitudes.forEach { s -> SolicitudCard(s, nav) }
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun TicketCard(t: Ticket) {
    // Draft reply for this card only; the key in TicketsScreen keeps it with the right ticket.
    val respuesta = remember { mutableStateOf("") }
    A7Card {
        // listOfNotNull drops parts that do not resolve, such as an unknown client or obra,
        // instead of showing a placeholder.
        EncabezadoCard(t.asunto, listOfNotNull(pretty(t.tipo), Repo.usuario(t.clienteId)?.nombre, Repo.obra(t.obraId)?.nombre, fdate(t.fecha)).joinToString(" · "),
            t.prioridad, t.estado)
        if (t.descripcion.isNotBlank()) Text(t.descripcion, color = A7Ink, fontSize = 13.sp, modifier = Modifier.padding(top = 8.dp))
        t.respuestas.forEach { r ->
            Text("${Repo.usuario(r.autorId)?.nombre ?: r.autorId} · ${fdate(r.fecha)}: ${r.texto}", color = A7TextMuted, fontSize = 12.5.sp, modifier = Modifier.padding(top = 6.dp))
        }
        OutlinedTextField(respuesta.value, TicketRespuestaCambio(respuesta), label = { Text("Respuesta") }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp))
        // FlowRow wraps the buttons onto more lines when they do not fit. A ticket in "resuelto"
        // gets the reply button plus en_proceso and cerrado. A ticket in a state outside the
        // three, such as "abierto", gets all three.
        FlowRow(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The reply handler receives the state object, not its current text.
            OutlinedButton(TicketEnviarRespuesta(t, respuesta)) { Text("Responder", fontSize = 12.sp) }
            // Estados a los que puede pasar: los tres, menos el actual.
            listOf("en_proceso", "resuelto", "cerrado").filter { it != t.estado }.forEach { e ->
                OutlinedButton({ TicketCambiarEstado(t)(e) }) { Text(pretty(e), fontSize = 12.sp) }
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun SolicitudCard(s: Solicitud, nav: Navigator) {
    A7Card {
        // Built like the ticket subtitle, without type or priority; an unknown client or obra is
        // dropped.
        EncabezadoCard(s.asunto, listOfNotNull(Repo.usuario(s.clienteId)?.nombre, Repo.obra(s.obraId)?.nombre, fdate(s.fecha)).joinToString(" · "), s.estado)
        if (s.descripcion.isNotBlank()) Text(s.descripcion, color = A7Ink, fontSize = 13.sp, modifier = Modifier.padding(top = 8.dp))
        if (s.direccion.isNotBlank()) Text(s.direccion, color = A7TextMuted, fontSize = 12.5.sp, modifier = Modifier.padding(top = 4.dp))
        if (s.fotos.isNotEmpty()) { Spacer(Modifier.height(8.dp)); PhotoRow(s.fotos) }
        FlowRow(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // These buttons show whatever the request's current state is, including the state it
            // is already in.
            OutlinedButton(SolicitudMarcarEnProceso(s)) { Text("En proceso", fontSize = 12.sp) }
            OutlinedButton(SolicitudMarcarResuelto(s)) { Text("Resuelto", fontSize = 12.sp) }
            // The handler receives only the navigator, not this request.
            OutlinedButton(SolicitudIrCotizaciones(nav)) { Text("Cotizar", fontSize = 12.sp) }
        }
    }
}
