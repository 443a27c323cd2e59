/*
 * Sets Repo.activeObraId first, then navigates to "obra/<id>", so the obra is already marked
 * active by the time navigation to its route is requested.
 */
package com.mitaro.obra.ui.screens

import com.mitaro.obra.data.Obra
import com.mitaro.obra.data.Repo
import com.mitaro.obra.nav.Navigator

class OpenObraAction(private val obra: Obra, private val navigator: Navigator) : () -> Unit {
    override fun invoke() {
        Repo.activeObraId = obra.id
        navigator.go("obra/${obra.id}")
    }
}
