/*
 * Sets the shared tab state to 0, which SstTabLabel0 renders bold.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

class SstSelectTab0(private val tab: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        tab.value = 0
    }
}
