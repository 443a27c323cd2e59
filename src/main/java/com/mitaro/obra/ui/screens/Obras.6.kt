package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

// State accessors used by the upload-document dialog for its name, date and amount fields.
internal var MutableState<String>.uploadDocNombre: String
    get() = value
    set(newValue) { value = newValue }

/**
 * All three read and write the same value, so any String state exposes every name.
 */
internal var MutableState<String>.uploadDocFecha: String
    get() = value
    set(newValue) { value = newValue }

internal var MutableState<String>.uploadDocMonto: String
    get() = value
    set(newValue) { value = newValue }
