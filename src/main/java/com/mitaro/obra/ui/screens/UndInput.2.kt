package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

class UndInput(
    private val und: MutableState<String>
) : (String) -> Unit {
    /**
     * Free text; AddOCItemAction resets it to "Und" after each add.
     */
    override fun invoke(it: String) {
        und.value = it
    }
}
