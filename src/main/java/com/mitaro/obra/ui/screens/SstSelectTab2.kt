/*
 * Sets the shared tab state to 2, which SstTabLabel2 renders bold.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

class SstSelectTab2(private val tab: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        tab.value = 2
    }
}
