/*
 * Callable that sets tabState to 1, selecting the second tab index.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

private class ContableSelectSecondTab(
    private val tabState: MutableState<Int>
) : () -> Unit {
    override fun invoke() { tabState.value = 1 }
}
