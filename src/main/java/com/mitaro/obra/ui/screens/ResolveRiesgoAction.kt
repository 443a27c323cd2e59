/*
 * Callable object that stores "resuelto" as the Riesgo's state via Repo, then invokes onBack.
 */
package com.mitaro.obra.ui.screens

import com.mitaro.obra.data.Repo
import com.mitaro.obra.data.Riesgo

class ResolveRiesgoAction(
    private val r: Riesgo,
    private val onBack: () -> Unit
) : () -> Unit {
    override fun invoke() {
        Repo.setRiesgoEstado(r.id, "resuelto")
        onBack()
    }
}
