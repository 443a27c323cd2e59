/*
 * Stores the observation text as typed, without the quantity's digit filter.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

class GenerarTrasladoObsChanged(
    private val obs: MutableState<String>,
) : (String) -> Unit by {
    obs.value = it
}
