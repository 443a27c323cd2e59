/*
 * Lists the active obra's site visits for measurements and records new ones with measures, GPS
 * position and photos. VisitasScreen draws each visit with its address, coordinates, measures and
 * photo count, using coordenadas and medidaTexto, which the form reuses for its preview.
 * NewVisitaForm holds the measure being typed in separate MutableState objects and builds its
 * handlers through small action functions. The set actions filter typed numbers, addMedidaAction
 * appends a Medida and resets the inputs, and removeMedidaAction drops one by index. Saving builds
 * a Visita with state "pendiente", stores it with Repo.addVisita and posts a notification.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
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
import com.mitaro.obra.data.Foto
import com.mitaro.obra.data.Medida
import com.mitaro.obra.data.Repo
import com.mitaro.obra.data.Visita
import com.mitaro.obra.device.Notifier
import com.mitaro.obra.device.rememberCameraCapture
import com.mitaro.obra.device.rememberLocationCapture
import com.mitaro.obra.nav.Navigator
import com.mitaro.obra.ui.components.A7Card
import com.mitaro.obra.ui.components.EmptyState
import com.mitaro.obra.ui.fdate
import com.mitaro.obra.ui.hoy
import com.mitaro.obra.ui.num
import com.mitaro.obra.ui.theme.A7Ink
import com.mitaro.obra.ui.theme.A7Navy
import com.mitaro.obra.ui.theme.A7TextFaint
import com.mitaro.obra.ui.theme.A7TextMuted
import java.util.Locale

@Composable
fun VisitasScreen(nav: Navigator) {
    val visitas = deLaObraActiva(Repo.data.visitas, { it.obraId }) { it.fecha }

    ListaConBoton("Visitas a cliente", "Toma de medidas en sitio, con ubicación y fotos", "Nueva visita", { NewVisitaForm(it) }) {
        if (visitas.isEmpty()) EmptyState(Icons.Outlined.LocationOn, "Sin visitas", "Registra la primera visita de medidas")
        visitas.forEach { v ->
            A7Card {
                // The card title is the client name typed in the form, not a user looked up in
                // Repo.
                EncabezadoCard(v.cliente, (Repo.obra(v.obraId)?.nombre ?: "—") + " · " + fdate(v.fecha), v.estado)
                if (v.direccion.isNotBlank()) Text(v.direccion, color = A7TextMuted, fontSize = 12.5.sp)
                // Shown only when both coordinates exist.
                coordenadas(v.lat, v.lng)?.let { Text("GPS: $it", color = A7TextFaint, fontSize = 12.sp) }
                // The spacer appears only before a non-empty measure list.
                if (v.medidas.isNotEmpty()) Spacer(Modifier.height(6.dp))
                v.medidas.forEach { Text("• " + medidaTexto(it), color = A7Ink, fontSize = 12.5.sp) }
                if (v.fotos.isNotEmpty()) { Spacer(Modifier.height(8.dp)); PhotoRow(v.fotos) }
                // The summary line always shows, even with nothing in it, for example "0 medidas ·
                // 2 fotos".
                Text("${v.medidas.size} medidas · ${v.fotos.size} fotos", color = A7TextFaint, fontSize = 12.sp)
            }
        }
    }
}

/**
 * Needs both values. Locale.US forces a '.' decimal separator whatever the device locale, so
 * 4.6097123 and -74.0817 become "4.60971, -74.08170".
 */
private fun coordenadas(lat: Double?, lng: Double?) = if (lat != null && lng != null) String.format(Locale.US, "%.5f, %.5f", lat, lng) else null

/**
 * Each of the four numbers goes through num; the same text serves the saved cards and the in-form
 * list.
 */
private fun medidaTexto(m: Medida) = "${m.descripcion}: ${num(m.largo)} × ${num(m.ancho)} × ${num(m.alto)} · cant ${num(m.cant)}"

@Composable
private fun NewVisitaForm(onClose: () -> Unit) {
    val ctx = LocalContext.current
    val obras = Repo.data.obras
    // Defaults to the active obra, then the first obra; empty keeps the save button disabled.
    var obraId by remember { mutableStateOf(Repo.activeObraId ?: obras.firstOrNull()?.id ?: "") }
    var cliente by remember { mutableStateOf("") }
    var contacto by remember { mutableStateOf("") }
    var direccion by remember { mutableStateOf("") }
    var descripcion by remember { mutableStateOf("") }
    // Campos de la medida en edición y la lista de medidas: los manejan addMedidaAction, removeMedidaAction y set*Action.
    val mDesc = remember { mutableStateOf("") }
    // Kept as MutableState objects rather than delegated vars, because the action builders below
    // take the state itself and assign its value.
    val mLargo = remember { mutableStateOf("") }
    val mAncho = remember { mutableStateOf("") }
    val mAlto = remember { mutableStateOf("") }
    // Quantity starts at "1", the same value the add action restores and falls back to.
    val mCant = remember { mutableStateOf("1") }
    // Holds the measures added so far; add and remove each replace the whole list.
    val medidas = remember { mutableStateOf(listOf<Medida>()) }
    // Sin permiso o sin posición conocida, lat/lng quedan vacíos.
    var lat by remember { mutableStateOf<Double?>(null) }
    var lng by remember { mutableStateOf<Double?>(null) }
    var fotos by remember { mutableStateOf(listOf<Foto>()) }
    // The location callback sets both coordinates together.
    val getLoc = rememberLocationCapture { la, ln -> lat = la; lng = ln }
    // Each photo is appended to a new list, so earlier ones are kept.
    val cam = rememberCameraCapture { foto -> fotos = fotos + foto }

    FormColumn("Nueva visita", onClose) {
        Dropdown("Obra", obras.map { it.id to it.nombre }, obraId) { obraId = it }
        Field("Cliente", cliente) { cliente = it }
        Field("Contacto", contacto) { contacto = it }
        Field("Dirección", direccion) { direccion = it }
        OutlinedTextField(descripcion, { descripcion = it }, label = { Text("Descripción del trabajo") }, modifier = Modifier.fillMaxWidth())

        A7Card {
            Text("Medidas", fontWeight = FontWeight.SemiBold, color = A7Ink)
            // Index i is captured when the row is drawn. After a removal the list recomposes and
            // the rows get fresh indexes.
            medidas.value.forEachIndexed { i, m ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(medidaTexto(m), color = A7Ink, fontSize = 13.sp, modifier = Modifier.weight(1f))
                    IconButton(onClick = removeMedidaAction(medidas, i)) { Icon(Icons.Outlined.Delete, "Quitar medida", tint = A7TextMuted) }
                }
            }
            // Only the description is free text; the four numbers go through filters that keep
            // digits and '.'.
            Field("Medida (descripción)", mDesc.value, onChange = setDescAction(mDesc))
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Typing "2,5" stores "25", because the comma is dropped rather than turned into a
                // point.
                Field("Largo", mLargo.value, Modifier.weight(1f), setLargoAction(mLargo))
                Field("Ancho", mAncho.value, Modifier.weight(1f), setAnchoAction(mAncho))
                Field("Alto", mAlto.value, Modifier.weight(1f), setAltoAction(mAlto))
                Field("Cant.", mCant.value, Modifier.weight(1f), setCantAction(mCant))
            }
            // The button is always enabled; with a blank description the action does nothing.
            OutlinedButton(onClick = addMedidaAction(mDesc, medidas, mLargo, mAncho, mAlto, mCant)) { Text("Agregar medida") }
        }

        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            OutlinedButton(onClick = getLocAction(getLoc)) {
                Icon(Icons.Outlined.LocationOn, null, tint = A7Navy, modifier = Modifier.size(18.dp)); Spacer(Modifier.size(6.dp)); Text("Tomar ubicación")
            }
            // Shows "Sin ubicación" until the callback has set both coordinates.
            Text(coordenadas(lat, lng) ?: "Sin ubicación", color = A7TextFaint, fontSize = 12.sp)
        }
        FotosCard(fotos, openCameraAction(cam))

        // Only obra and cliente are required; a visit can be saved with no measures, location or
        // photos.
        A7Button("Guardar visita", obraId.isNotBlank() && cliente.isNotBlank()) {
            // The current user's id, or empty when signed out, fills two positions of the Visita.
            val yo = Repo.user?.id.orEmpty()
            // A measure still sitting in the inputs but not added is not in medidas.value, so it
            // is not saved.
            Repo.addVisita(Visita(
                "VIS-" + System.currentTimeMillis(), obraId, hoy(), yo, cliente, contacto, direccion,
                lat, lng, descripcion, "pendiente", yo, medidas.value, fotos,
            ))
            // The count is the measure list at save time, for example "Cliente A · 3 medidas".
            Notifier.notify(ctx, "Visita registrada", "$cliente · ${medidas.value.size} medidas")
            onClose()
        }
    }
}

/**
 * A blank description adds nothing and leaves every field as typed.
 */
private fun addMedidaAction(
    mDescState: MutableState<String>,
    medidasState: MutableState<List<Medida>>,
    mLargoState: MutableState<String>,
    mAnchoState: MutableState<String>,
    mAltoState: MutableState<String>,
    mCantState: MutableState<String>
): () -> Unit = { if (mDescState.value.isNotBlank()) {
                                                // Text that does not parse becomes 0.0; "1.2.3" gets
                                                // past the input filter but still gives 0.0. Empty
                                                // quantity counts as 1.0.
                                                val medida = Medida(
                                                    descripcion = mDescState.value,
                                                    largo = mLargoState.value.toDoubleOrNull() ?: 0.0,
                                                    ancho = mAnchoState.value.toDoubleOrNull() ?: 0.0,
                                                    alto = mAltoState.value.toDoubleOrNull() ?: 0.0,
                                                    cant = mCantState.value.toDoubleOrNull() ?: 1.0
                                                )

                                                // Assigns a new list so the state change is seen;
                                                // duplicates are kept.
                                                medidasState.value =
                                                    medidasState.value + medida
                                                // reset campos

                                                mDescState.value = ""
                                                // These run only after medida was built from the
                                                // fields; clearing them first would store 0.0
                                                // dimensions.
                                                mLargoState.value = ""
                                                mAnchoState.value = ""
                                                mAltoState.value = ""
                                                // Quantity resets to "1", matching its 1.0 default.
                                                mCantState.value = "1"
                                            } }

/**
 * Returns a new list without position i; an out-of-range i changes nothing.
 */
private fun removeMedidaAction(medidasState: MutableState<List<Medida>>, i: Int): () -> Unit = { medidasState.value =
                                                        medidasState.value.filterIndexed { idx, _ ->
                                                            idx != i
                                                        } }

/**
 * Stores the description exactly as typed, with no character filtering.
 */
private fun setDescAction(mDescState: MutableState<String>): (String) -> Unit = { mDescState.value =
                                            it
                                         }

// Keeps only digits and '.' from the typed text
private fun setLargoAction(mLargoState: MutableState<String>): (String) -> Unit = { mLargoState.value =
                                            it.filter { c ->
                                                c.isDigit() || c == '.'
                                            } }

// Keeps only digits and '.' from the typed text
private fun setAnchoAction(mAnchoState: MutableState<String>): (String) -> Unit = { mAnchoState.value =
                                            it.filter { c ->
                                                c.isDigit() || c == '.'
                                            } }

// Keeps only digits and '.' from the typed text
private fun setAltoAction(mAltoState: MutableState<String>): (String) -> Unit = { mAltoState.value =
                                            it.filter { c ->
                                                c.isDigit() || c == '.'
                                            } }

// Keeps only digits and '.' from the typed text
private fun setCantAction(mCantState: MutableState<String>): (String) -> Unit = { mCantState.value =
                                            it.filter { c ->
                                                c.isDigit() || c == '.'
                                            } }

/**
 * Returns a new lambda that calls getLoc each time it is invoked.
 */
private fun getLocAction(getLoc: () -> Unit): () -> Unit = {

                                                        getLoc()
                                                    }

/**
 * Returns a lambda that calls cam each time it runs.
 */
private fun openCameraAction(cam: () -> Unit): () -> Unit = { cam() }
