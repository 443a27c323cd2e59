/*
 * Callable that sets tabState to 0, selecting the first tab.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

private class ContableSelectFirstTab(
    private val tabState: MutableState<Int>
) : () -> Unit {
    override fun invoke() { tabState.value = 0 }
}
