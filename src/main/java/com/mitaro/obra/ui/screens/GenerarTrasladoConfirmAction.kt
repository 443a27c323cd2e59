/*
 * Confirms a tool transfer for the selected item: it records a Traslado in Repo, posts a
 * notification naming the destination, then calls onClose.
 */
package com.mitaro.obra.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.mitaro.obra.data.InventarioItem
import com.mitaro.obra.data.Repo
import com.mitaro.obra.data.Traslado
import com.mitaro.obra.device.Notifier
import com.mitaro.obra.ui.hoy

class GenerarTrasladoConfirmAction(
    private val itemSel: InventarioItem?,
    private val ctx: Context,
    private val onClose: () -> Unit,
    private val destino: MutableState<String>,
    private val cant: MutableState<String>,
    private val obs: MutableState<String>,
) : () -> Unit by action@{
    /**
     * With no item selected, the action returns at once, with no record, no notification and no
     * close.
     */
    val item = itemSel ?: return@action
    /**
     * Shows the obra's name when Repo finds one for the destination, else the raw destination
     * value.
     */
    val nombreDestino = Repo.obra(destino.value)?.nombre ?: destino.value
    /**
     * The id is built from the current time; an empty or non-numeric quantity defaults to 1, and a
     * missing user gives an empty id.
     */
    Repo.addTraslado(Traslado(
        "TRA-" + System.currentTimeMillis(), item.id, item.herramienta,
        item.obraId, destino.value, cant.value.toIntOrNull() ?: 1, hoy(),
        Repo.user?.id ?: "", "USR-001", "recibida", obs.value
    ))
    Notifier.notify(ctx, "Traslado de herramienta", "${item.herramienta} → $nombreDestino")
    onClose()
}
