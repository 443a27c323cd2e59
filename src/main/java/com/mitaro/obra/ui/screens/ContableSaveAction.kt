/*
 * Builds a ContableDoc from four text states plus the fixed tipo, passes it to Repo.addContable,
 * then calls onDismiss. If obraId or descripcion is blank, nothing is saved and the dialog stays
 * open; valor and fecha may be empty.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState
import com.mitaro.obra.data.ContableDoc
import com.mitaro.obra.data.Repo

internal class ContableSaveAction(
    private val tipo: String,
    private val onDismiss: () -> Unit,
    private val obraIdState: MutableState<String>,
    private val descripcionState: MutableState<String>,
    private val valorState: MutableState<String>,
    private val fechaState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Whitespace-only input counts as blank here.
        if (obraIdState.value.isNotBlank() && descripcionState.value.isNotBlank()) {
            // An empty valor, or digits beyond Long range, is stored as 0; when Repo.user is null,
            // autorId is empty.
            Repo.addContable(
                ContableDoc(
                    id = "CON-${System.currentTimeMillis()}",
                    obraId = obraIdState.value,
                    tipo = tipo,
                    descripcion = descripcionState.value,
                    valor = valorState.value.toLongOrNull() ?: 0L,
                    fecha = fechaState.value,
                    autorId = Repo.user?.id ?: "",
                    fileId = "",
                    estado = "aprobado"
                )
            )
            // Dismissal runs only after addContable has returned.
            onDismiss()
        }
    }
}
