/*
 * Stores the typed product text as entered, without trimming or validation.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

class ProductoInput(
    private val producto: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        producto.value = value
    }
}
