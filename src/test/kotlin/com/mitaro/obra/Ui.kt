/*
 * Drives MainActivity through its UI the way a person would: log in with entrarComo, seed data
 * with obraDePrueba, move with abrirModulo, act with tocar, escribir and elegir, and check with
 * ves and avisos. Robolectric records camera and file picker launches without running them, so
 * entregarResultado must answer each one before the screen can go on. Repo and FileProvider keep
 * static state across tests, and entrarComo resets both.
 */
package com.mitaro.obra

import android.app.Activity
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasClickAction
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.core.content.FileProvider
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.mitaro.obra.data.Obra
import com.mitaro.obra.data.Repo
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// Ayudas comunes de las pruebas de UI: la app se usa como una persona (toques, texto, resultados de actividad).
typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/** Desde el login: elige el perfil por su etiqueta ("Cliente", "Residente de Obra"…) y pulsa INICIAR. */
fun AppRule.entrarComo(perfil: String) {
    // Runs on the UI thread like every Repo change here, so the login screen appears even if an
    // earlier step left a user signed in.
    runOnUiThread { if (Repo.user != null) Repo.logout() }
    // FileProvider guarda en estático las raíces con el filesDir de la primera prueba y Robolectric da
    // otro a cada prueba: sin vaciarla, la foto de una prueba posterior falla ("Failed to find configured root").
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    // performScrollTo fails without a scrollable ancestor, so the profile must sit in a scrolling
    // list.
    onNodeWithText(perfil).performScrollTo().performClick()
    // onNodeWithText matches the whole text by default, so the trailing space is part of the label
    // it looks for.
    onNodeWithText("INICIAR ").performScrollTo().performClick()
    waitForIdle()
}

/** Abre un módulo desde "Más" (menú del rol). */
fun AppRule.abrirModulo(titulo: String) {
    // The text must match exactly one node, or the lookup fails.
    onNodeWithText("Más").performClick()
    onNodeWithText(titulo).performScrollTo().performClick()
    waitForIdle()
}

/** Entrega el resultado de la última actividad lanzada para resultado (cámara, selector de archivos). */
fun AppRule.entregarResultado(data: Intent? = null, ok: Boolean = true): Intent {
    // A launch for result must be pending; with none, req is null and the next line fails.
    val sa = shadowOf(activity as ComponentActivity)
    val req = sa.nextStartedActivityForResult
    // With ok = false, RESULT_CANCELED is sent, and data stays null unless given.
    sa.receiveResult(req.intent, if (ok) Activity.RESULT_OK else Activity.RESULT_CANCELED, data)
    waitForIdle()
    // Returns the launch intent so the test can check what was asked for.
    return req.intent
}

/**
 * Grants to the application shadow, so it must run before the screen checks the permission.
 */
fun permitir(vararg permisos: String) = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permisos)

/** Datos de partida: una obra en ejecución (la semilla no trae obras). */
fun AppRule.obraDePrueba(id: String, nombre: String, valor: Long = 100_000_000L, clienteId: String? = null): Obra {
    // Fixed dates, progress and activities; the id is built into the third field, so "o1" gives
    // "A7-T-o1".
    val o = Obra(id, nombre, "A7-T-$id", "Obra civil", "Contratante SA", estado = "en_ejecucion", avanceFisico = 40,
        fechaInicio = "2026-01-10", fechaEntrega = "2026-06-30", valorContrato = valor, actividades = listOf("Pintura", "Cubierta"), clienteId = clienteId)
    runOnUiThread { Repo.addObra(o) }
    return o
}

/** Espera (hasta 10 s) a que se cumpla cond, dejando correr el hilo principal: la ubicación llega asíncrona. */
fun AppRule.esperarHasta(cond: () -> Boolean) {
    // Checks before each sleep, so a condition already met costs no wait; 100 rounds of 100 ms
    // give the 10 s limit. Idling the main looper runs posted callbacks.
    repeat(100) { if (cond()) return; Thread.sleep(100); org.robolectric.shadows.ShadowLooper.idleMainLooper(); waitForIdle() }
    throw AssertionError("la condición no se cumplió")
}

// Tocar lo que se pulsa por su texto, un icono por su descripción, ver textos, escribir en un campo,
// elegir en un desplegable y los títulos de las notificaciones publicadas.
fun AppRule.tocar(t: String) { onNode(hasText(t) and hasClickAction()).run { runCatching { performScrollTo() }; performClick() }; waitForIdle() }
fun AppRule.icono(d: String) { onNodeWithContentDescription(d).performClick(); waitForIdle() }
/**
 * assertExists passes for nodes that exist but are scrolled out of view.
 */
fun AppRule.ves(vararg t: String) = t.forEach { onNodeWithText(it).assertExists() }
/**
 * Replaces the whole content rather than appending; the field is found by a text it shows.
 */
fun AppRule.escribir(campo: String, v: String) { onNodeWithText(campo).run { runCatching { performScrollTo() }; performTextReplacement(v) }; waitForIdle() }
/**
 * Takes the last clickable match, since the field itself may already show the option as its value.
 */
fun AppRule.elegir(campo: String, op: String) { onNodeWithText(campo).performScrollTo().performClick(); onAllNodes(hasText(op) and hasClickAction()).onLast().performClick(); waitForIdle() }
/**
 * A notification without a title gives an empty string.
 */
fun avisos() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications
    .map { it.extras.getString(Notification.EXTRA_TITLE).orEmpty() }
