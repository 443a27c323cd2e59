/*
 * Keeps only the digits of each typed value, so "12,5%" is stored as "125".
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

class AiuAdminInput(private val aiuAdminState: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        aiuAdminState.value = value.filter { it.isDigit() }
    }
}
