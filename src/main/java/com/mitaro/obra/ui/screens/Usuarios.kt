/*
 * Manages user accounts: lists every one, creates or edits one, and switches it between active and
 * inactive. UsuariosScreen shows all users from Repo.data with name, role, cargo, contact and an
 * active badge. Editar hands the user to the shared editando state and opens the form through
 * showForm. UsuarioForm seeds its fields from that user, or from defaults when it is null, and
 * saves with Repo.addUsuario or Repo.updateUsuario. The role chosen at save time decides which
 * obra fields are kept.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mitaro.obra.data.Repo
import com.mitaro.obra.data.Usuario
import com.mitaro.obra.nav.Navigator
import com.mitaro.obra.ui.components.A7Card
import com.mitaro.obra.ui.components.Avatar
import com.mitaro.obra.ui.components.Badge
import com.mitaro.obra.ui.theme.A7Green
import com.mitaro.obra.ui.theme.A7GreenBg
import com.mitaro.obra.ui.theme.A7Ink
import com.mitaro.obra.ui.theme.A7Navy
import com.mitaro.obra.ui.theme.A7Red
import com.mitaro.obra.ui.theme.A7RedBg
import com.mitaro.obra.ui.theme.A7TextFaint
import com.mitaro.obra.ui.theme.A7TextMuted

// Gestión de usuarios (patron): alta, edición y activación.

private val ROLES = listOf("patron", "director", "residente", "siso", "cliente")

@Composable
fun UsuariosScreen(nav: Navigator) {
    val ctx = LocalContext.current
    val editando = remember { mutableStateOf<Usuario?>(null) }
    // ListaConBoton receives only this flag, while editando stays here. Closing the form clears
    // editando, so the header button, which cannot set it, opens an empty form.
    val showForm = remember { mutableStateOf(false) }
    // El formulario reemplaza la lista; editando null = usuario nuevo.
    ListaConBoton("Usuarios", "Cuentas del equipo y de los clientes", "Nuevo usuario",
        { cerrar -> UsuarioForm(editando.value, onClose = { cerrar(); editando.value = null }) }, showForm) {
        // Every user is listed, active or not, in stored order, with no obra filter.
        Repo.data.usuarios.forEach { u ->
            A7Card {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Avatar(u.nombre, 38)
                    Spacer(Modifier.width(12.dp))
                    Column(Modifier.weight(1f)) {
                        Text(u.nombre, color = A7Ink, fontSize = 14.5.sp, fontWeight = FontWeight.Bold)
                        Text(roleLabel(u.rol), color = A7TextMuted, fontSize = 12.5.sp)
                    }
                    if (u.activo) Badge("Activo", A7GreenBg, A7Green) else Badge("Inactivo", A7RedBg, A7Red)
                }
                Spacer(Modifier.height(8.dp))
                if (u.cargo.isNotBlank()) Text(u.cargo, color = A7Ink, fontSize = 13.sp)
                // Correo and telefono are joined even when empty, so a user with neither shows
                // only " · ".
                Text("${u.correo} · ${u.telefono}", color = A7TextFaint, fontSize = 12.sp)
                Row {
                    // The handler receives the user along with both the editando and showForm
                    // states.
                    TextButton(onClick = UsuarioEditarYMostrar(u, editando, showForm)) { Text("Editar", color = A7Navy, fontWeight = FontWeight.SemiBold) }
                    TextButton(onClick = UsuarioToggleActivo(u, ctx)) { UsuarioToggleLabel(u)(this) }
                }
            }
        }
    }
}

@Composable
private fun UsuarioForm(u: Usuario?, onClose: () -> Unit) {
    val obras = Repo.data.obras
    // remember has no key, so the fields take u's values only when the form first composes.
    var nombre by remember { mutableStateOf(u?.nombre ?: "") }
    // New users start as residente, so the obra checklist shows at once.
    var rol by remember { mutableStateOf(u?.rol ?: "residente") }
    var cargo by remember { mutableStateOf(u?.cargo ?: "") }
    var correo by remember { mutableStateOf(u?.correo ?: "") }
    var telefono by remember { mutableStateOf(u?.telefono ?: "") }
    var asignadas by remember { mutableStateOf(u?.obrasAsignadas ?: emptyList()) }
    // Seeded from u.clienteId, and saved back as clienteId only when the role is cliente.
    var clienteObra by remember { mutableStateOf(u?.clienteId ?: "") }
    // Residente y SISO ven las obras asignadas; el cliente, la obra que se le asigna aquí.
    val conObras = rol == "residente" || rol == "siso"

    FormColumn(if (u == null) "Nuevo usuario" else "Editar usuario", onClose) {
        Field("Nombre", nombre) { nombre = it }
        Dropdown("Rol", ROLES.map { it to roleLabel(it) }, rol) { rol = it }
        Field("Cargo", cargo) { cargo = it }
        Field("Correo", correo) { correo = it }
        Field("Teléfono", telefono) { telefono = it }
        // Recomputed on every recomposition. Switching the role away from residente or siso hides
        // the checklist, while the ticked obras stay in state.
        if (conObras) A7Card {
            Text("Obras asignadas", color = A7Ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            obras.forEach { o ->
                val marcada = o.id in asignadas
                // marcada is read when the row is drawn and recomputed on the next recomposition,
                // so each tap flips membership. The Row click and the Checkbox share this toggle,
                // and the Checkbox's own new value is ignored.
                val alternar = { asignadas = if (marcada) asignadas - o.id else asignadas + o.id }
                Row(Modifier.fillMaxWidth().clickable(onClick = alternar), verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(marcada, { alternar() })
                    Text(o.nombre, color = A7Ink, fontSize = 13.5.sp)
                }
            }
        }
        // No "none" entry here; a cliente with no obra picked keeps "" and is saved with a null
        // clienteId.
        if (rol == "cliente") Dropdown("Obra", obras.map { it.id to it.nombre }, clienteObra) { clienteObra = it }
        // Enabled only with a non-blank name. An existing user keeps its id and activo flag; a new
        // one gets an id from Repo.nextId over the current ids and starts active.
        A7Button(if (u == null) "Crear usuario" else "Guardar cambios", nombre.isNotBlank()) {
            // The role decides what is saved. A residente switched to cliente with obra O2 picked
            // saves clienteId O2 and no assigned obras. A cliente switched to director saves
            // neither, even if both were filled.
            val datos = Usuario(u?.id ?: Repo.nextId("USR", Repo.data.usuarios.map { it.id }), nombre, rol, cargo, correo, telefono,
                clienteObra.ifBlank { null }.takeIf { rol == "cliente" }, u?.activo ?: true, if (conObras) asignadas else emptyList())
            // Whether u was null decides between adding and updating, so an edit replaces the
            // record that has the same id.
            if (u == null) Repo.addUsuario(datos) else Repo.updateUsuario(datos)
            onClose()
        }
    }
}
