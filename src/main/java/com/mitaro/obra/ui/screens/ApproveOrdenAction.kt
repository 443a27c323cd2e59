/*
 * Advances the captured order to "aprobada", recording the signed-in user's name, or "Gerencia" if
 * there is none.
 */
package com.mitaro.obra.ui.screens

import com.mitaro.obra.data.OrdenCompra
import com.mitaro.obra.data.Repo

class ApproveOrdenAction(
    private val o: OrdenCompra
) : () -> Unit {
    override fun invoke() {
        Repo.avanzarOC(o.id, "aprobada", Repo.user?.nombre ?: "Gerencia")
    }
}
