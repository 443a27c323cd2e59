/*
 * Clears the confirmation flag, removes the captured obra through Repo by its id, then navigates
 * back, in that order.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState
import com.mitaro.obra.data.Obra
import com.mitaro.obra.data.Repo
import com.mitaro.obra.nav.Navigator

class DeleteObraAction(
    private val obra: Obra,
    private val nav: Navigator,
    private val confirmDelete: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        confirmDelete.value = false
        Repo.removeObra(obra.id)
        nav.back()
    }
}
