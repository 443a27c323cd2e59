/*
 * Robolectric Compose tests that launch MainActivity, log in by role label and check the home
 * dashboard. The shared rule extensions drive the UI, and data is added through the repository
 * before the dashboard is read.
 */
package com.mitaro.obra

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun patronVeElTablero() {
        rule.entrarComo("Gerente / Dir. Proyectos")
        // The text must match exactly, so the greeting uses the seeded manager's first name
        // followed by the emoji.
        rule.onNodeWithText("Hola, Julián 👋").assertExists()
        rule.onNodeWithText("Obras activas", ignoreCase = true).assertExists()
    }

    @Test
    fun clienteVeSuTablero() {
        // La obra de otro cliente no es la suya: su tablero queda vacío.
        rule.obraDePrueba("O1", "Torre Norte", clienteId = "USR-009")
        rule.entrarComo("Cliente")
        // Unlike the manager's greeting, this one must match exactly without an emoji.
        rule.onNodeWithText("Hola, Héctor").assertExists()
        // The only work belongs to USR-009 and not to this client, so the empty state is shown.
        rule.onNodeWithText("Sin obra asignada").assertExists()
    }
}
