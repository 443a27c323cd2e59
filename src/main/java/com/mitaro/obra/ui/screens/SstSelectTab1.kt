/*
 * Sets the shared tab state to 1, which SstTabLabel1 renders bold.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

class SstSelectTab1(private val tab: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        tab.value = 1
    }
}
