/*
 * Appends a CotItem built from the form fields to the shared item list by assigning a new list,
 * then clears description, quantity and unit value for the next entry. An unparsable value counts
 * as zero, so quantity "1.2.3" fails the check below and nothing is added.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState
import com.mitaro.obra.data.CotItem

class AddItemAction(
    private val cantState: MutableState<String>,
    private val vUnitState: MutableState<String>,
    private val descripcionState: MutableState<String>,
    private val itemsState: MutableState<List<CotItem>>,
    private val capituloState: MutableState<String>,
    private val undState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        val cn = cantState.value.toDoubleOrNull() ?: 0.0
        val vu = vUnitState.value.toLongOrNull() ?: 0L
        if (descripcionState.value.isNotBlank() && cn > 0.0 && vu > 0L) {
            itemsState.value = itemsState.value + CotItem(
                capitulo = capituloState.value,
                descripcion = descripcionState.value.trim(),
                und = undState.value,
                cant = cn,
                vUnit = vu
            )
            descripcionState.value = ""
            cantState.value = ""
            vUnitState.value = ""
        }
    }
}
