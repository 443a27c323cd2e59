/*
 * Appends an order line built from the form fields to the shared item list when they parse, then
 * clears the form and resets the unit to "Und".
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState
import com.mitaro.obra.data.OCItem

class AddOCItemAction(
    private val cant: MutableState<String>,
    private val vUnit: MutableState<String>,
    private val producto: MutableState<String>,
    private val items: MutableState<List<OCItem>>,
    private val und: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        val c = cant.value.toDoubleOrNull()
        val v = vUnit.value.toLongOrNull()
        // Input such as quantity "0" or unit value "12.5" is rejected, so nothing is added and the
        // typed text stays.
        if (producto.value.isNotBlank() && c != null && c > 0 && v != null) {
            items.value = items.value + OCItem(
                producto.value.trim(), und.value, c, v
            )
            producto.value = ""
            cant.value = ""
            vUnit.value = ""
            und.value = "Und"
        }
    }
}
