/*
 * Stores only the digits of the typed text in the quantity state, so "1a2" becomes "12".
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

class GenerarTrasladoCantChanged(
    private val cant: MutableState<String>,
) : (String) -> Unit by { v -> cant.value = v.filter { c -> c.isDigit() } }
