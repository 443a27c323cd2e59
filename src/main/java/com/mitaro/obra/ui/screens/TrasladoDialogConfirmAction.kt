/*
 * Confirms a transfer for an item fixed at construction: it adds a Traslado to Repo, notifies with
 * the destination's name, then calls onClose, and has no empty-selection case.
 */
package com.mitaro.obra.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.mitaro.obra.data.InventarioItem
import com.mitaro.obra.data.Repo
import com.mitaro.obra.data.Traslado
import com.mitaro.obra.device.Notifier
import com.mitaro.obra.ui.hoy

class TrasladoDialogConfirmAction(
    private val item: InventarioItem,
    private val ctx: Context,
    private val onClose: () -> Unit,
    private val destino: MutableState<String>,
    private val cant: MutableState<String>,
    private val obs: MutableState<String>,
) : () -> Unit by {
    /**
     * Falls back to the raw destination value when Repo has no obra for it.
     */
    val nombreDestino = Repo.obra(destino.value)?.nombre ?: destino.value
    /**
     * An empty or non-numeric quantity becomes 1, and the id is formed from the current
     * millisecond time.
     */
    Repo.addTraslado(Traslado(
        "TRA-" + System.currentTimeMillis(), item.id, item.herramienta,
        item.obraId, destino.value, cant.value.toIntOrNull() ?: 1, hoy(),
        Repo.user?.id ?: "", "USR-001", "recibida", obs.value
    ))
    Notifier.notify(ctx, "Traslado de herramienta", "${item.herramienta} → $nombreDestino")
    onClose()
}
