/*
 * Action that sets the shared tab state to index 0, the first tab.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

internal class TicketsSelectFirstTab(
    private val tab: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        tab.value = 0
    }
}
