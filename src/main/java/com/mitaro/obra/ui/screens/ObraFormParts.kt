package com.mitaro.obra.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.UploadFile
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mitaro.obra.data.NewFile
import com.mitaro.obra.ui.components.A7Card
import com.mitaro.obra.ui.theme.A7Green
import com.mitaro.obra.ui.theme.A7Ink
import com.mitaro.obra.ui.theme.A7Line
import com.mitaro.obra.ui.theme.A7Navy
import com.mitaro.obra.ui.theme.A7Red
import com.mitaro.obra.ui.theme.A7Surface
import com.mitaro.obra.ui.theme.A7TextFaint

/** Tipos (categorías) de obra. */
val CATEGORIES = listOf("Mantenimiento y pintura de fachadas", "Construcción de cubierta", "Impermeabilización", "Obra civil", "Trabajo en alturas")

/** Filas donde empiezan los bloques de avance y de facturación en el Excel de cortes. */
data class InformeAvanceCortesInfo(val filaInicioAvance: Int, val filaInicioFactura: Int)

enum class A7BtnVariant { primary, ghost }

@Composable
fun A7Icon(icon: ImageVector, desc: String?) = Icon(icon, desc, tint = A7Navy)

@Composable
fun A7Button(text: String, enabled: Boolean = true, variant: A7BtnVariant = A7BtnVariant.primary, onClick: () -> Unit) {
    if (variant == A7BtnVariant.primary) Button(onClick, Modifier.fillMaxWidth().height(50.dp), enabled = enabled, shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(containerColor = A7Red)) { Text(text, fontWeight = FontWeight.Bold) }
    else OutlinedButton(onClick, Modifier.fillMaxWidth().height(50.dp), enabled = enabled, shape = RoundedCornerShape(12.dp),
        border = BorderStroke(1.dp, A7Line)) { Text(text, color = A7Ink) }
}

@Composable
fun TabStrip(tabs: List<Pair<String, String>>, selected: String, onSelect: (String) -> Unit) {
    TabRow(selectedTabIndex = tabs.indexOfFirst { it.first == selected }.coerceAtLeast(0), containerColor = A7Surface, contentColor = A7Red) {
        tabs.forEach { (k, l) -> Tab(selected = k == selected, onClick = { onSelect(k) }, text = { Text(l, fontWeight = FontWeight.SemiBold) }) }
    }
}

/** Campo de una línea, a todo el ancho salvo que se dé otro [modifier]. */
@Composable
fun Field(label: String, value: String, modifier: Modifier = Modifier.fillMaxWidth(), onChange: (String) -> Unit) =
    OutlinedTextField(value, onChange, label = { Text(label) }, modifier = modifier, singleLine = true)

/** Elige un archivo (del tipo MIME [mime]) con el selector del sistema y muestra su nombre, o si el tipo ya tiene documentos. */
@Composable
fun Dropzone(file: NewFile?, label: String, loaded: Boolean, mime: String = "*/*", onPick: (NewFile?) -> Unit) {
    val pick = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> if (uri != null) onPick(NewFile(uri)) }
    A7Card(padding = 12) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Box(Modifier.weight(1f)) { Text(label, color = A7Ink, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold) }
            if (loaded || file != null) Icon(Icons.Outlined.CheckCircle, null, tint = A7Green)
        }
        Text(file?.name ?: if (loaded) "Ya cargado" else "Sin archivo", color = A7TextFaint, fontSize = 12.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton({ pick.launch(mime) }) { Icon(Icons.Outlined.UploadFile, null); Text(" Elegir archivo", fontSize = 12.sp) }
            if (file != null) OutlinedButton({ onPick(null) }) { Text("Quitar", fontSize = 12.sp) }
        }
    }
}

/** Excel de cortes (.xlsx) y las dos filas donde empiezan sus bloques. */
@Composable
fun CortesDropzone(file: NewFile?, onFile: (NewFile?) -> Unit, info: InformeAvanceCortesInfo?, onInfo: (InformeAvanceCortesInfo?) -> Unit) {
    var avance by remember { mutableStateOf(info?.filaInicioAvance?.toString() ?: "") }
    var factura by remember { mutableStateOf(info?.filaInicioFactura?.toString() ?: "") }
    fun emit(a: String, f: String) { val x = a.toIntOrNull(); val y = f.toIntOrNull(); onInfo(if (x != null && y != null) InformeAvanceCortesInfo(x, y) else null) }
    Dropzone(file, "Facturas de Corte (Excel)", false, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", onFile)
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        Box(Modifier.weight(1f)) { Field("Fila inicio avance", avance) { avance = it.filter(Char::isDigit); emit(avance, factura) } }
        Box(Modifier.weight(1f)) { Field("Fila inicio factura", factura) { factura = it.filter(Char::isDigit); emit(avance, factura) } }
    }
}
