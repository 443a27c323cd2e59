/*
 * Shows the state of SyncEngine's upload queue and lets the user change the portal server and
 * start a sync. Every value is read from SyncEngine on each composition: the pending count, the
 * last sync time (shown relative through ago) and the last error in red when one exists. The
 * server field writes each keystroke back to SyncEngine.baseUrl. The two buttons only call into
 * SyncEngine, which does the work.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mitaro.obra.data.SyncEngine
import com.mitaro.obra.nav.Navigator
import com.mitaro.obra.ui.ago
import com.mitaro.obra.ui.components.A7Card
import com.mitaro.obra.ui.components.InfoCell
import com.mitaro.obra.ui.theme.A7Ink
import com.mitaro.obra.ui.theme.A7Red
import com.mitaro.obra.ui.theme.A7TextMuted

// Sincronización con el portal web: estado de la cola de SyncEngine, servidor y acciones.
@Composable
fun SincronizacionScreen(nav: Navigator) {
    // Read once into a local so the null check smart-casts it and the text below shows the same
    // value that was checked.
    val error = SyncEngine.ultimoError
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Sincronización", fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, color = A7Ink)
        Text("Los cambios hechos en el teléfono se envían al portal web y se reciben los de los demás equipos", fontSize = 13.sp, color = A7TextMuted)

        A7Card {
            InfoCell("Pendientes de enviar", SyncEngine.pendientes.toString())
            // Until a sync has completed, ultimaSync is null and the cell shows "Nunca".
            InfoCell("Última sincronización", SyncEngine.ultimaSync?.let { ago(it) } ?: "Nunca", Modifier.padding(top = 10.dp))
            if (error != null) {
                Text("Último error", color = A7TextMuted, fontSize = 12.sp, modifier = Modifier.padding(top = 10.dp))
                Text(error, color = A7Red, fontSize = 13.sp)
            }
        }

        // Se guarda en las preferencias a medida que se escribe.
        Field("Servidor del portal", SyncEngine.baseUrl) { SyncEngine.baseUrl = it }

        A7Button("Sincronizar ahora") { SyncEngine.sincronizarAhora() }
        // Reenvía todos los registros locales, por ejemplo a un portal que quedó vacío.
        A7Button("Subir todo", variant = A7BtnVariant.ghost) { SyncEngine.subirTodo() }
    }
}
