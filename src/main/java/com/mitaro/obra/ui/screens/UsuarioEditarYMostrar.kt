/*
 * Opens the user form for editing by storing u in editando and then setting showForm to true.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

import com.mitaro.obra.data.Usuario

internal class UsuarioEditarYMostrar(
    private val u: Usuario,
    private val editando: MutableState<Usuario?>,
    private val showForm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        editando.value = u
        showForm.value = true
    }
}
