package com.mitaro.obra.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mitaro.obra.ui.hoy
import com.mitaro.obra.ui.theme.a7Red
import com.mitaro.obra.ui.theme.a7TextFaint

@Composable
private fun UploadDocDialog(obraId: String, dt: DocType, onDismiss: () -> Unit) {
    // Each field's state is remembered only while the dialog is shown, so reopening it starts
    // again from these defaults.
    val nombre = remember { mutableStateOf(dt.label + ".pdf") }
    val fecha = remember { mutableStateOf(hoy()) }
    // Empty or unparseable text is saved as an amount of 0.0 (e.g. "1.500,00" fails to parse).
    // Types without money never show this field and always save 0.0.
    val monto = remember { mutableStateOf("") }
    // Confirming saves the record with an empty docUrl and then closes the dialog. Dismissing or
    // cancelling saves nothing. The date is stored as typed, without checking its format.
    androidx.compose.material3.AlertDialog(onDismissRequest = onDismiss, title = { Text("Subir ${dt.label}") },
        text = { Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(value = nombre.value, onValueChange = { nombre.value = it }, singleLine = true, label = { Text("Archivo") }, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(value = fecha.value, onValueChange = { fecha.value = it }, singleLine = true, label = { Text("Fecha (dd/mm/aaaa)") }, modifier = Modifier.fillMaxWidth())
            // The amount field is only shown for document types that carry money
            if (dt.money) OutlinedTextField(value = monto.value, onValueChange = { monto.value = it }, singleLine = true, label = { Text("Monto (S/)") }, modifier = Modifier.fillMaxWidth())
            Text("El archivo PDF/foto se adjunta luego (cámara o explorador).", fontSize = 11.5.sp, color = a7TextFaint)
        } },
        confirmButton = { Button(onClick = {
            val amt = monto.value.toDoubleOrNull() ?: 0.0
            Repo.addDoc(obraId, dt.name, nombre.value, amt, dt.saldo, fecha.value, docUrl = "")
            onDismiss()
        }, colors = ButtonDefaults.buttonColors(containerColor = a7Red)) { Text("Subir") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } })
}
