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
        rule.onNodeWithText("Hola, Ortega 👋").assertExists()
        rule.onNodeWithText("Obras activas", ignoreCase = true).assertExists()
    }

    @Test
    fun clienteVeSuTablero() {
        rule.entrarComo("Cliente")
        rule.onNodeWithText("Hola, Héctor").assertExists()
    }
}
