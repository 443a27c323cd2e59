/*
 * Callable that stores each incoming obra id text into obraIdState, overwriting the old value.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

private class ContableObraIdChanged(
    private val obraIdState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) { obraIdState.value = value }
}
