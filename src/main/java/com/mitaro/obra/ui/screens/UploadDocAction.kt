/*
 * Builds a Documento marked "cargado" from the name, date and amount fields for the given obra and
 * type, hands it to Repo, then calls onDismiss.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState
import com.mitaro.obra.data.Documento
import com.mitaro.obra.data.Repo

class UploadDocAction(
    private val obraId: String,
    private val dt: DocType,
    private val onDismiss: () -> Unit,
    private val nombre: MutableState<String>,
    private val fecha: MutableState<String>,
    private val monto: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // The id is "DOC-" plus the current epoch milliseconds; amount "2500" becomes 2500, while
        // empty or non-numeric text becomes null.
        Repo.addDocumento(
            Documento(
                id = "DOC-${System.currentTimeMillis()}",
                obraId = obraId,
                tipo = dt.key,
                nombre = nombre.value,
                estado = "cargado",
                fecha = fecha.value,
                monto = monto.value.toLongOrNull()
            )
        )
        onDismiss()
    }
}
