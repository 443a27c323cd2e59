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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mitaro.obra.data.Foto
import com.mitaro.obra.data.Repo
import com.mitaro.obra.ui.components.A7Card
import com.mitaro.obra.ui.components.Badge
import com.mitaro.obra.ui.theme.A7Ink
import com.mitaro.obra.ui.theme.A7Navy
import com.mitaro.obra.ui.theme.A7Red
import com.mitaro.obra.ui.theme.A7TextFaint
import com.mitaro.obra.ui.theme.A7TextMuted

// Piezas comunes de las pantallas: lista con botón flotante, formulario, cabecera de tarjeta y fotos.
// El botón de guardar es A7Button y el campo de una línea es Field (ObraFormParts.kt).

/** Elementos de la obra activa (null = todas) y los que no tienen obra, los más recientes primero. */
internal fun <T> deLaObraActiva(items: List<T>, obraDe: (T) -> String?, fecha: (T) -> String): List<T> {
    val obraId = Repo.activeObraId
    return items.filter { obraId == null || obraDe(it) == null || obraDe(it) == obraId }.sortedByDescending(fecha)
}

/**
 * Lista desplazable con título y un botón flotante que abre el formulario. El formulario reemplaza
 * la lista mientras está abierto (showForm + retorno temprano) y la cierra con el callback que
 * recibe. Sin [nuevo] no hay botón flotante; quien abre el formulario desde una tarjeta pasa su
 * propio [showForm].
 */
@Composable
internal fun ListaConBoton(
    titulo: String, subtitulo: String, nuevo: String?, form: @Composable (onClose: () -> Unit) -> Unit,
    showForm: MutableState<Boolean> = remember { mutableStateOf(false) }, content: @Composable ColumnScope.() -> Unit,
) {
    if (showForm.value) { form { showForm.value = false }; return }
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(titulo, color = A7Ink, fontSize = 21.sp, fontWeight = FontWeight.ExtraBold)
            Text(subtitulo, color = A7TextMuted, fontSize = 13.sp)
            content()
            // Deja espacio para que el botón flotante no tape la última tarjeta.
            Spacer(Modifier.height(70.dp))
        }
        if (nuevo != null) FloatingActionButton(onClick = { showForm.value = true }, containerColor = A7Red, contentColor = Color.White,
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

/** Encabezado de una tarjeta: título, línea de detalle y los badges. */
@Composable
internal fun EncabezadoCard(titulo: String, detalle: String, vararg badges: String) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Column(Modifier.weight(1f)) {
            Text(titulo, color = A7Ink, fontSize = 14.5.sp, fontWeight = FontWeight.Bold)
            Text(detalle, color = A7TextFaint, fontSize = 12.sp)
        }
        badges.forEach { Spacer(Modifier.width(4.dp)); Badge(it) }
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
