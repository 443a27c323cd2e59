package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

class CantInput(
    private val cant: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        cant.value = it.filter { c -> c.isDigit() || c == '.' }
    }
}
