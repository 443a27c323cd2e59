/*
 * Robolectric UI tests for tool inventory with transfers between works, and for user management. A
 * shared setup grants notifications, logs in as the manager and seeds three works. A helper opens
 * a dropdown or the work selector and then picks from the popup menu. The tests check the list
 * shown for the active work, the stored records in Repo.data and the notifications posted along
 * the way.
 */
package com.mitaro.obra

import android.Manifest
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.mitaro.obra.data.Repo
import com.mitaro.obra.ui.hoy
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InventarioUsuariosTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()


    /** Abre el desplegable (o el menú de obra si campo es null) y elige la opción del menú emergente. */
    private fun elige(campo: String?, opcion: String) {
        if (campo == null) rule.onNodeWithContentDescription("Seleccionar obra").performClick() else rule.tocar(campo)
        // The option text can also appear outside the menu, so only a node inside a popup is
        // tapped.
        rule.onNode(hasText(opcion) and hasAnyAncestor(isPopup())).performClick()
        // Waits until the menu closes and the choice is applied before the next step.
        rule.waitForIdle()
    }

    private fun preparar() {
        permitir(Manifest.permission.POST_NOTIFICATIONS)
        // Logs in before the works are created; works added afterwards still show up.
        rule.entrarComo("Gerente / Dir. Proyectos")
        rule.obraDePrueba("OB1", "Torre Norte"); rule.obraDePrueba("OB2", "Casa Sur"); rule.obraDePrueba("OB3", "Bodega")
    }

    @Test
    fun herramientaSeAgregaYSeTrasladaDesdeElDialogoYDesdeGenerar() {
        preparar()
        // With Torre Norte active, the new tool is stored under OB1.
        elige(null, "Torre Norte")
        rule.abrirModulo("Inventario por obra")
        rule.onNodeWithContentDescription("Nueva herramienta").performClick()
        rule.escribir("Herramienta", "Taladro"); rule.escribir("Serial", "SN-9")
        rule.tocar("Guardar herramienta")
        rule.onNodeWithText("Serial: SN-9").assertExists()
        val item = Repo.data.inventario.single()
        // The responsible person is the logged-in user, and the entry date is today.
        assertEquals(listOf("OB1", "USR-001", hoy()), listOf(item.obraId, item.responsableId, item.fechaIngreso))

        // Diálogo de la tarjeta: el destino por defecto es la primera otra obra.
        rule.tocar("Trasladar")
        // The destination is left at its default, which must be Casa Sur for the checks below.
        rule.onNodeWithText("Observaciones").performTextInput("Urgente")
        rule.onNodeWithText("Confirmar traslado").performClick()
        rule.waitForIdle()
        // The tool leaves Torre Norte's list once it has moved.
        rule.onNodeWithText("Taladro").assertDoesNotExist()
        elige(null, "Casa Sur")
        rule.onNodeWithText("Taladro").assertExists()
        // The card records the source work and today's date.
        rule.onNodeWithText("Trasladada desde Torre Norte el ${hoy()}").assertExists()
        assertEquals("Casa Sur", Repo.obra(Repo.data.inventario.single().obraId)?.nombre)

        rule.tocar("Traslados")
        rule.onNodeWithText("Torre Norte → Casa Sur").assertExists()
        rule.onNodeWithText("Urgente").assertExists()
        // Sin herramienta elegida, generar no registra nada.
        elige("Obra destino", "Bodega")
        rule.tocar("Generar traslado")
        // The count is still 1, so nothing was recorded.
        assertEquals(1, Repo.data.traslados.size)
        elige("Herramienta", "Taladro")
        elige("Obra destino", "Bodega")
        // The first transfer used the default quantity of 1; this one records 2.
        rule.onNodeWithText("Cantidad").performTextReplacement("2")
        rule.tocar("Generar traslado")
        assertEquals("OB3", Repo.data.inventario.single().obraId)
        // Transfers are listed newest first.
        assertEquals(listOf(2, 1), Repo.data.traslados.map { it.cantidad })
        rule.onNodeWithText("Casa Sur → Bodega").assertExists()
        // Sorted, because the notification order is not fixed; "Inventario" comes from adding the
        // tool.
        assertEquals(listOf("Inventario", "Traslado de herramienta", "Traslado de herramienta"), avisos().sorted())
    }

    @Test
    fun residenteNuevoConDosObrasEditarYActivarUsuarios() {
        preparar()
        rule.abrirModulo("Usuarios")
        rule.onNodeWithContentDescription("Nuevo usuario").performClick()
        rule.escribir("Nombre", "Laura Gómez Pardo")
        // Tapping the work names assigns them; the role is left at its default, residente.
        rule.tocar("Torre Norte"); rule.tocar("Casa Sur")
        rule.tocar("Crear usuario")
        val nueva = Repo.data.usuarios.last()
        // With five seeded users, the new one is USR-006.
        assertEquals(listOf("USR-006", "residente", listOf("OB1", "OB2")), listOf(nueva.id, nueva.rol, nueva.obrasAsignadas))

        // Index 5 is the sixth Editar, the new user's; scrolling brings it on screen first.
        rule.onAllNodesWithText("Editar")[5].performScrollTo().performClick()
        rule.onNodeWithText("Cargo").performTextReplacement("Residente junior")
        rule.tocar("Guardar cambios")
        rule.onNodeWithText("Residente junior").assertExists()
        // Editing the role title keeps the assigned works.
        assertEquals(listOf("OB1", "OB2"), Repo.usuario("USR-006")?.obrasAsignadas)

        // Desactivar al cliente avisa; reactivarlo no.
        rule.onAllNodesWithText("Desactivar")[4].performScrollTo().performClick()
        // Index 4 is the client USR-005.
        assertEquals(false, Repo.usuario("USR-005")?.activo)
        // Only one Activar button exists, because USR-005 is the only inactive user.
        rule.tocar("Activar")
        assertEquals(true, Repo.usuario("USR-005")?.activo)
        // El login toma el primer residente activo: se desactiva al de la semilla (USR-003) para entrar
        // como la nueva; eso no avisa, solo el cliente lo hace.
        rule.onAllNodesWithText("Desactivar")[2].performScrollTo().performClick()
        assertEquals(false, Repo.usuario("USR-003")?.activo)
        // Two deactivations produced a single notification.
        assertEquals(listOf("Usuario cliente desactivado"), avisos())
        // Con un usuario borrado desde el portal, el id nuevo no repite el de otro.
        rule.runOnUiThread { Repo.removeRemote("usuarios", "USR-004") }
        rule.onNodeWithContentDescription("Nuevo usuario").performClick()
        rule.escribir("Nombre", "Pedro Ruiz"); rule.tocar("Crear usuario")
        // Five users remain, but the new id is USR-007, not USR-006, so it is not derived from the
        // list size.
        assertEquals(listOf("USR-001", "USR-002", "USR-003", "USR-005", "USR-006", "USR-007"), Repo.data.usuarios.map { it.id })

        rule.entrarComo("Residente de Obra")
        // USR-003 is inactive, so the resident login lands on USR-006.
        assertEquals("USR-006", Repo.user?.id)
        rule.onNodeWithText("Hola, Laura 👋").assertExists()
        // Work names can appear more than once on the dashboard, so only the first match is
        // checked.
        listOf("Torre Norte", "Casa Sur").forEach { rule.onAllNodesWithText(it).onFirst().assertExists() }
        // Bodega is not assigned to this resident, so it is not shown.
        rule.onNodeWithText("Bodega").assertDoesNotExist()
    }
}
