/*
 * Selects tab index 0 by writing it into the shared tab state.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

class InventarioSelectTabZero(
    private val tab: MutableState<Int>,
) : () -> Unit by {
    tab.value = 0
}
