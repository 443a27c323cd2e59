package com.mitaro.obra.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mitaro.obra.data.FachadaTec
import com.mitaro.obra.data.Foto
import com.mitaro.obra.data.Informe
import com.mitaro.obra.data.Repo
import com.mitaro.obra.device.Notifier
import com.mitaro.obra.device.rememberCameraCapture
import com.mitaro.obra.nav.Navigator
import com.mitaro.obra.ui.components.A7Card
import com.mitaro.obra.ui.components.A7Progress
import com.mitaro.obra.ui.components.Badge
import com.mitaro.obra.ui.components.EmptyState
import com.mitaro.obra.ui.fdate
import com.mitaro.obra.ui.hoy
import com.mitaro.obra.ui.theme.A7Ink
import com.mitaro.obra.ui.theme.A7Navy
import com.mitaro.obra.ui.theme.A7Red
import com.mitaro.obra.ui.theme.A7TextFaint
import com.mitaro.obra.ui.theme.A7TextMuted

@Composable
fun InformesScreen(nav: Navigator) {
    val informes = deLaObraActiva(Repo.data.informes, { it.obraId }) { it.fecha }

    ListaConBoton("Informes de obra", "Avance del período, actividades, fachadas y registro fotográfico", "Nuevo informe", { NewInformeForm(it) }) {
        if (informes.isEmpty()) EmptyState(Icons.Outlined.Description, "Sin informes", "Crea el primer informe de obra")
        informes.forEach { inf ->
            A7Card {
                EncabezadoTarjeta(inf.numero, (Repo.obra(inf.obraId)?.nombre ?: "—") + " · Período: ${fdate(inf.desde)} – ${fdate(inf.hasta)}", inf.estado)
                Spacer(Modifier.height(8.dp))
                A7Progress(inf.avanceFisico)
                Text("Avance físico ${inf.avanceFisico}% · ${inf.fotos.size} fotos", color = A7TextFaint, fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp))
            }
        }
    }
}

@Composable
private fun NewInformeForm(onClose: () -> Unit) {
    val ctx = LocalContext.current
    val data = Repo.data
    val obras = data.obras
    var obraId by remember { mutableStateOf(Repo.activeObraId ?: obras.firstOrNull()?.id ?: "") }
    var desde by remember { mutableStateOf("") }
    var hasta by remember { mutableStateOf(hoy()) }
    // El avance parte del de la obra elegida y la sigue cuando se cambia de obra.
    var avance by remember { mutableStateOf((Repo.obra(obraId)?.avanceFisico ?: 0).toString()) }
    var introduccion by remember { mutableStateOf("") }
    var descripcion by remember { mutableStateOf("") }
    var administrativas by remember { mutableStateOf("") }
    // Cada fachada: nombre e items (uno por línea).
    var fachadas by remember { mutableStateOf(listOf("" to "")) }
    var fotos by remember { mutableStateOf(listOf<Foto>()) }
    val capture = rememberCameraCapture { foto -> fotos = fotos + foto }

    FormColumn("Nuevo informe de obra", onClose) {
        Dropdown("Obra", obras.map { it.id to it.nombre }, obraId) {
            obraId = it; avance = (Repo.obra(it)?.avanceFisico ?: 0).toString()
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier.fillMaxWidth()) {
            Box(Modifier.weight(1f)) { OutlinedTextField(desde, { desde = it }, label = { Text("Desde") }, singleLine = true, modifier = Modifier.fillMaxWidth()) }
            Box(Modifier.weight(1f)) { OutlinedTextField(hasta, { hasta = it }, label = { Text("Hasta") }, singleLine = true, modifier = Modifier.fillMaxWidth()) }
        }
        OutlinedTextField(avance, { avance = it.filter { c -> c.isDigit() } }, label = { Text("Avance físico %") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(introduccion, { introduccion = it }, label = { Text("Introducción") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(descripcion, { descripcion = it }, label = { Text("Descripción de la obra") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(administrativas, { administrativas = it }, label = { Text("Actividades administrativas (una por línea)") }, modifier = Modifier.fillMaxWidth().height(110.dp))

        fachadas.forEachIndexed { i, (nombre, items) ->
            A7Card {
                OutlinedTextField(nombre, { v -> fachadas = fachadas.mapIndexed { j, f -> if (j == i) v to f.second else f } },
                    label = { Text("Fachada ${i + 1}") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(items, { v -> fachadas = fachadas.mapIndexed { j, f -> if (j == i) f.first to v else f } },
                    label = { Text("Items fachada ${i + 1} (uno por línea)") }, modifier = Modifier.fillMaxWidth().height(100.dp))
            }
        }
        OutlinedButton(onClick = { fachadas = fachadas + ("" to "") }) { Text("Agregar fachada") }

        FotosCard(fotos, capture)
        GuardarButton("Guardar informe", obraId.isNotBlank()) {
            val numero = Repo.nextId("INF", data.informes)
            // Las líneas en blanco y las fachadas sin nombre no se guardan.
            Repo.addInforme(Informe(
                "INF-" + System.currentTimeMillis(), obraId, numero, hoy(), desde, hasta,
                avance.toIntOrNull() ?: 0, "borrador", introduccion, descripcion, lineas(administrativas),
                fachadas.filter { it.first.isNotBlank() }.map { FachadaTec(it.first.trim(), lineas(it.second)) },
                fotos, Repo.user?.id.orEmpty(),
            ))
            Notifier.notify(ctx, "Informe de obra creado", "$numero · ${Repo.obra(obraId)?.nombre ?: ""}")
            onClose()
        }
    }
}

private fun lineas(texto: String) = texto.lines().map { it.trim() }.filter { it.isNotBlank() }

/* ── Piezas comunes de Informes, Visitas y Riesgos ── */

/** Elementos de la obra activa (null = todas), los más recientes primero. */
internal fun <T> deLaObraActiva(items: List<T>, obraDe: (T) -> String, fecha: (T) -> String): List<T> {
    val obraId = Repo.activeObraId
    return items.filter { obraId == null || obraDe(it) == obraId }.sortedByDescending(fecha)
}

/**
 * Lista desplazable con título y un botón flotante que abre el formulario. El formulario reemplaza
 * la lista mientras está abierto (showForm + retorno temprano) y la cierra con el callback que
 * recibe.
 */
@Composable
internal fun ListaConBoton(titulo: String, subtitulo: String, nuevo: String, form: @Composable (onClose: () -> Unit) -> Unit, content: @Composable ColumnScope.() -> Unit) {
    var showForm by remember { mutableStateOf(false) }
    if (showForm) { form { showForm = false }; return }
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(titulo, color = A7Ink, fontSize = 21.sp, fontWeight = FontWeight.ExtraBold)
            Text(subtitulo, color = A7TextMuted, fontSize = 13.sp)
            content()
            // Deja espacio para que el botón flotante no tape la última tarjeta.
            Spacer(Modifier.height(70.dp))
        }
        FloatingActionButton(onClick = { showForm = true }, containerColor = A7Red, contentColor = Color.White,
            modifier = Modifier.align(Alignment.BottomEnd).padding(20.dp)) { Icon(Icons.Default.Add, nuevo) }
    }
}

/** Pantalla de formulario: volver, título y los campos en una columna desplazable. */
@Composable
internal fun FormColumn(titulo: String, onClose: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onClose) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Volver", tint = A7Navy) }
            Text(titulo, color = A7Ink, fontSize = 19.sp, fontWeight = FontWeight.Bold)
        }
        content()
        Spacer(Modifier.height(30.dp))
    }
}

/** Título, detalle y el estado como Badge, en la cabecera de una tarjeta de lista. */
@Composable
internal fun EncabezadoTarjeta(titulo: String, detalle: String, estado: String) {
    Row(horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.weight(1f)) {
            Text(titulo, color = A7Ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text(detalle, color = A7TextFaint, fontSize = 12.sp)
        }
        Badge(estado)
    }
}

@Composable
internal fun GuardarButton(texto: String, enabled: Boolean, onClick: () -> Unit) {
    Button(onClick = onClick, enabled = enabled, shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(containerColor = A7Red), modifier = Modifier.fillMaxWidth().height(50.dp)) {
        Text(texto, fontWeight = FontWeight.Bold)
    }
}

/** Registro fotográfico del formulario: botón de cámara y las fotos tomadas. */
@Composable
internal fun FotosCard(fotos: List<Foto>, onCapture: () -> Unit) {
    A7Card {
        Row(horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            Text("Registro fotográfico", fontWeight = FontWeight.SemiBold, color = A7Ink)
            Button(onClick = onCapture, colors = ButtonDefaults.buttonColors(containerColor = A7Navy), contentPadding = PaddingValues(horizontal = 14.dp, vertical = 8.dp)) {
                Icon(Icons.Outlined.PhotoCamera, null, tint = Color.White, modifier = Modifier.size(18.dp)); Spacer(Modifier.size(6.dp)); Text("Tomar foto")
            }
        }
        Spacer(Modifier.height(10.dp))
        if (fotos.isEmpty()) Text("Sin fotos aún. La cámara sella GPS + fecha automáticamente.", fontSize = 12.sp, color = A7TextFaint)
        else PhotoRow(fotos)
    }
}
