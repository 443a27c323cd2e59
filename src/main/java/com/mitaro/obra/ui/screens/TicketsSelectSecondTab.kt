/*
 * Action that sets the shared tab state to index 1, the second tab.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

internal class TicketsSelectSecondTab(
    private val tab: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        tab.value = 1
    }
}
