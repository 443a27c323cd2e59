/*
 * Selects tab index 1 by writing it into the shared tab state.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

class InventarioSelectTabOne(
    private val tab: MutableState<Int>,
) : () -> Unit by {
    tab.value = 1
}
