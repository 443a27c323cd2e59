/*
 * Stores the text untrimmed; AddItemAction trims it when adding and clears it afterwards.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

class DescripcionInput(private val descripcionState: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        descripcionState.value = value
    }
}
