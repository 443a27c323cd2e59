/*
 * Flips a user's activo flag, saves the updated copy through Repo and, when a cliente user ends up
 * inactive, posts a device notification about revoked access.
 */
package com.mitaro.obra.ui.screens

import android.content.Context

import com.mitaro.obra.data.Repo
import com.mitaro.obra.data.Usuario
import com.mitaro.obra.device.Notifier

internal class UsuarioToggleActivo(
    private val u: Usuario,
    private val ctx: Context,
) : () -> Unit {
    override fun invoke() {
        val actualizado = u.copy(activo = !u.activo)
        Repo.updateUsuario(actualizado)
        // Reactivating a user, or any role other than cliente, sends no notification.
        if (u.rol == "cliente" && !actualizado.activo)
            Notifier.notify(
                ctx,
                "Usuario cliente desactivado",
                "Obra cerrada — acceso revocado (RF-03)",
            )
    }
}
