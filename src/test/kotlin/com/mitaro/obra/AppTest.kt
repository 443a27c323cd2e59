package com.mitaro.obra

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.mitaro.obra.data.Repo
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun salir() { rule.runOnUiThread { Repo.logout() } }

    private fun login(rolLabel: String) {
        rule.onNodeWithText(rolLabel).performScrollTo().performClick()
        rule.onNodeWithText("INICIAR ").performScrollTo().performClick()
    }

    @Test
    fun patronVeElTablero() {
        login("Gerente / Dir. Proyectos")
        rule.onNodeWithText("Hola, Ortega 👋").assertExists()
        rule.onNodeWithText("Obras activas", ignoreCase = true).assertExists()
    }

    @Test
    fun clienteVeSuTablero() {
        login("Cliente")
        rule.onNodeWithText("Hola, Héctor").assertExists()
    }
}
