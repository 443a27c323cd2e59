/*
 * Shows the safety and health (SST) section as three tabs: daily photo reports, signed formats,
 * and a final report for one obra. All lists are read from Repo.data and rebuilt on each
 * recomposition, filtered by Repo.activeObraId when it is set. Two remembered flags swap the whole
 * screen for a full-screen entry form. Each form builds a record, hands it to Repo.addSstReporte
 * or Repo.addSstFormato, posts a device notification through Notifier, and then calls onClose,
 * which clears the flag and brings back the tabbed list.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Attachment
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material.icons.outlined.Upload
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mitaro.obra.data.Foto
import com.mitaro.obra.data.Repo
import com.mitaro.obra.data.SstFormato
import com.mitaro.obra.data.SstReporte
import com.mitaro.obra.device.Notifier
import com.mitaro.obra.device.rememberCameraCapture
import com.mitaro.obra.nav.Navigator
import com.mitaro.obra.ui.components.A7Card
import com.mitaro.obra.ui.components.Badge
import com.mitaro.obra.ui.components.EmptyState
import com.mitaro.obra.ui.components.SectionTitle
import com.mitaro.obra.ui.components.StatCard
import com.mitaro.obra.ui.fdate
import com.mitaro.obra.ui.hoy
import com.mitaro.obra.ui.theme.A7Amber
import com.mitaro.obra.ui.theme.A7AmberBg
import com.mitaro.obra.ui.theme.A7Blue
import com.mitaro.obra.ui.theme.A7BlueBg
import com.mitaro.obra.ui.theme.A7Green
import com.mitaro.obra.ui.theme.A7GreenBg
import com.mitaro.obra.ui.theme.A7Ink
import com.mitaro.obra.ui.theme.A7Navy
import com.mitaro.obra.ui.theme.A7Red
import com.mitaro.obra.ui.theme.A7RedBg
import com.mitaro.obra.ui.theme.A7Surface
import com.mitaro.obra.ui.theme.A7TextFaint
import com.mitaro.obra.ui.theme.A7TextMuted

@Composable
fun SstScreen(nav: Navigator) {
    // Selected tab index: 0 is photo reports, 1 is formats, 2 is the final report. The same value
    // also decides whether the floating button is shown and which form it opens.
    var tab by remember { mutableStateOf(0) }
    var showFotoForm by remember { mutableStateOf(false) }
    var showFormatoForm by remember { mutableStateOf(false) }

    // These remember calls run before the early returns, so the selected tab is kept while a form
    // is open and is restored when the form closes. If both flags were true, the photo form would
    // win because it is checked first.
    if (showFotoForm) { NewSstReporteForm(onClose = { showFotoForm = false }); return }
    if (showFormatoForm) { NewSstFormatoForm(onClose = { showFormatoForm = false }); return }

    // A null active obra means no filtering, so tabs 0 and 1 then list records from every obra.
    val oid = Repo.activeObraId
    // Only reports whose tipo is exactly "fotos" are kept, and they are ordered by descending
    // fecha. This is the same tipo the photo form writes, so newly saved reports appear here.
    val reportes = Repo.data.sstReportes.filter { (oid == null || it.obraId == oid) && it.tipo == "fotos" }.sortedByDescending { it.fecha }
    val formatos = Repo.data.sstFormatos.filter { oid == null || it.obraId == oid }.sortedByDescending { it.fecha }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            Column(Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp)) {
                Text("Seguridad y Salud en el Trabajo", color = A7Ink, fontSize = 21.sp, fontWeight = FontWeight.ExtraBold)
                Text("Informe fotográfico diario y formatos firmados de SST", color = A7TextMuted, fontSize = 13.sp)
            }
            Spacer(Modifier.height(10.dp))
            TabRow(selectedTabIndex = tab, containerColor = A7Surface, contentColor = A7Red) {
                Tab(selected = tab == 0, onClick = { tab = 0 }, text = { Text("Informe fotográfico", fontWeight = if (tab == 0) FontWeight.SemiBold else FontWeight.Normal) })
                Tab(selected = tab == 1, onClick = { tab = 1 }, text = { Text("Formatos", fontWeight = if (tab == 1) FontWeight.SemiBold else FontWeight.Normal) })
                Tab(selected = tab == 2, onClick = { tab = 2 }, text = { Text("Informe final", fontWeight = if (tab == 2) FontWeight.SemiBold else FontWeight.Normal) })
            }

            // One scrolling column serves all three tabs. The 70dp spacer at its end leaves room
            // so the last card is not hidden under the floating button.
            Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                if (tab == 0) {
                    // The empty state and the loop are not exclusive, but with an empty list the
                    // loop draws nothing, so only the placeholder appears.
                    if (reportes.isEmpty()) EmptyState(Icons.Outlined.PhotoCamera, "Sin reportes fotográficos", "Registra el informe fotográfico del día")
                    reportes.forEach { r ->
                        val obra = Repo.obra(r.obraId)
                        A7Card {
                            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f)) {
                                    Text(obra?.nombre ?: "—", color = A7Ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                                    // If the author id resolves to no user, the name part is empty
                                    // and the line ends with the separator, for example "<date> ·
                                    // ".
                                    Text(fdate(r.fecha) + " · " + (Repo.usuario(r.autorId)?.nombre ?: ""), color = A7TextFaint, fontSize = 12.sp)
                                }
                                Box(Modifier.size(34.dp).clip(RoundedCornerShape(9.dp)).background(A7GreenBg), contentAlignment = Alignment.Center) {
                                    Icon(Icons.Outlined.Shield, null, Modifier.size(18.dp), A7Green)
                                }
                            }
                            // The description block and its spacer appear only when the text has
                            // non-whitespace content, so blank reports show no empty gap.
                            if (r.descripcion.isNotBlank()) { Spacer(Modifier.height(8.dp)); Text(r.descripcion, color = A7Ink, fontSize = 13.sp) }
                            if (r.fotos.isNotEmpty()) { Spacer(Modifier.height(10.dp)); PhotoRow(r.fotos) }
                            Spacer(Modifier.height(8.dp))
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Outlined.PhotoCamera, null, Modifier.size(15.dp), A7TextFaint)
                                // The count is not pluralised, so a report with one photo reads "
                                // 1 fotos".
                                Text(" ${r.fotos.size} fotos", color = A7TextFaint, fontSize = 12.sp)
                            }
                        }
                    }
                } else if (tab == 1) {
                    if (formatos.isEmpty()) EmptyState(Icons.Outlined.Description, "Sin formatos", "Sube el primer formato firmado de SST")
                    formatos.forEach { f ->
                        val obra = Repo.obra(f.obraId)
                        // The comparison ignores case, so "Firmado" and "FIRMADO" both count as
                        // signed. Any other estado, including an empty one, shows the amber "Sin
                        // firmar" badge.
                        val firmado = f.estado.lowercase() == "firmado"
                        A7Card {
                            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f)) {
                                    Text(f.formato, color = A7Ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                                    Text((obra?.nombre ?: "—") + " · " + fdate(f.fecha), color = A7TextFaint, fontSize = 12.sp)
                                }
                                Badge(if (firmado) "Firmado" else "Sin firmar", if (firmado) A7GreenBg else A7AmberBg, if (firmado) A7Green else A7Amber)
                            }
                            Spacer(Modifier.height(10.dp))
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Outlined.Person, null, Modifier.size(15.dp), A7TextFaint)
                                // A blank signer is shown as a dash rather than leaving the label
                                // with nothing after it.
                                Text(" Firmado por: " + f.firmadoPor.ifBlank { "—" }, color = A7TextMuted, fontSize = 12.5.sp)
                            }
                        }
                    }
                } else {
                    // Active obra first; otherwise the first obra with SST data, then any obra.
                    val obraInf = Repo.activeObra()
                        ?: Repo.data.obras.firstOrNull { o -> Repo.data.sstReportes.any { it.obraId == o.id } || Repo.data.sstFormatos.any { it.obraId == o.id } }
                        ?: Repo.data.obras.firstOrNull()
                    // Because of the last fallback, this branch is reached only when
                    // Repo.data.obras is empty.
                    if (obraInf == null) {
                        EmptyState(Icons.Outlined.Description, "Sin datos SST", "No hay obras con información de seguridad")
                    } else {
                        // Unlike tabs 0 and 1, every list in the final report is tied to the
                        // single chosen obra. When no obra is active, the report still covers one
                        // obra, not all of them.
                        val repsInf = Repo.data.sstReportes.filter { it.obraId == obraInf.id && it.tipo == "fotos" }.sortedByDescending { it.fecha }
                        val formsInf = Repo.data.sstFormatos.filter { it.obraId == obraInf.id }.sortedByDescending { it.fecha }
                        val riesgosInf = Repo.data.riesgos.filter { it.obraId == obraInf.id }
                        // This uses the same case-insensitive test as tab 1. For example, 3 signed
                        // out of 5 formats are shown on the card as "3/5".
                        val firmados = formsInf.count { it.estado.lowercase() == "firmado" }
                        // The risk card shows the total number of risks as its value and puts the
                        // open count in its label. For example, 4 risks with 1 open read "Riesgos
                        // (1 abiertos)" with value "4".
                        val abiertos = riesgosInf.count { it.estado.lowercase() == "abierto" }

                        A7Card {
                            Text("INFORME FINAL DE SST", color = A7Ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                            Spacer(Modifier.height(4.dp))
                            Text(obraInf.nombre, color = A7TextMuted, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                            // The cut-off label is a fixed string. It does not come from hoy() or
                            // from any record's fecha.
                            Text("Corte: 6 jul 2026", color = A7TextFaint, fontSize = 12.sp)
                        }
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            // Each of the three cards gets weight 1f, so they split the row width
                            // equally.
                            StatCard("Reportes foto", repsInf.size.toString(), Icons.Outlined.PhotoCamera, A7Blue, A7BlueBg, Modifier.weight(1f))
                            StatCard("Formatos", "$firmados/${formsInf.size}", Icons.Outlined.Description, A7Green, A7GreenBg, Modifier.weight(1f))
                            StatCard("Riesgos ($abiertos abiertos)", riesgosInf.size.toString(), Icons.Outlined.Warning, A7Red, A7RedBg, Modifier.weight(1f))
                        }

                        SectionTitle("Registro fotográfico")
                        if (repsInf.isEmpty()) Text("Sin reportes fotográficos registrados.", color = A7TextFaint, fontSize = 12.sp)
                        repsInf.forEach { r ->
                            A7Card {
                                Text(fdate(r.fecha), color = A7Ink, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                                if (r.descripcion.isNotBlank()) Text(r.descripcion, color = A7TextMuted, fontSize = 12.5.sp)
                                if (r.fotos.isNotEmpty()) { Spacer(Modifier.height(8.dp)); PhotoRow(r.fotos) }
                            }
                        }

                        SectionTitle("Formatos firmados")
                        if (formsInf.isEmpty()) Text("Sin formatos registrados.", color = A7TextFaint, fontSize = 12.sp)
                        formsInf.forEach { f ->
                            A7Card {
                                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                                    Column(Modifier.weight(1f)) {
                                        Text(f.formato, color = A7Ink, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
                                        Text(fdate(f.fecha) + " · " + f.firmadoPor.ifBlank { "—" }, color = A7TextFaint, fontSize = 12.sp)
                                    }
                                    // Here the raw estado string goes to the one-argument Badge.
                                    // Tab 1 instead reduces estado to one of two fixed labels and
                                    // colours.
                                    Badge(f.estado)
                                }
                            }
                        }

                        SectionTitle("Riesgos")
                        if (riesgosInf.isEmpty()) Text("Sin riesgos registrados.", color = A7TextFaint, fontSize = 12.sp)
                        riesgosInf.forEach { rg ->
                            val nivel = nivelRiesgo(rg.probabilidad, rg.severidad)
                            A7Card {
                                Text(rg.descripcion, color = A7Ink, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                                Spacer(Modifier.height(6.dp))
                                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                    Badge(nivel)
                                    Badge(rg.estado)
                                }
                            }
                        }
                        // This footer is fixed text and is not read from Repo or from the chosen
                        // obra.
                        Text("Constructora Ejemplo S.A.S. · NIT 900.000.000-0 · Aplicadores Certificados Pintuco", Modifier.fillMaxWidth().padding(top = 4.dp), color = A7TextFaint, fontSize = 10.sp)
                    }
                }
                Spacer(Modifier.height(70.dp))
            }
        }
        // There is no floating button on the final report tab. On tab 0 it opens the photo form,
        // and on any other tab below 2 it opens the format form.
        if (tab < 2) {
            ExtendedFloatingActionButton(
                onClick = { if (tab == 0) showFotoForm = true else showFormatoForm = true },
                modifier = Modifier.align(Alignment.BottomEnd).padding(20.dp), containerColor = A7Red, contentColor = Color.White,
            ) { Icon(if (tab == 0) Icons.Outlined.PhotoCamera else Icons.Outlined.Upload, null); Spacer(Modifier.width(8.dp)); Text(if (tab == 0) "Nuevo reporte" else "Subir formato", fontWeight = FontWeight.SemiBold) }
        }
    }
}

/* ── Reporte fotográfico SST — informe diario de seguridad ──────────────── */

@Composable
private fun NewSstReporteForm(onClose: () -> Unit) {
    // The context is captured during composition because Notifier.notify needs it later, inside
    // the click handler.
    val ctx = LocalContext.current
    val obras = Repo.data.obras
    // The starting obra is the active one, else the first obra. With no obras it is blank, which
    // keeps the save button disabled.
    var obraId by remember { mutableStateOf(Repo.activeObraId ?: obras.firstOrNull()?.id ?: "") }
    var descripcion by remember { mutableStateOf("") }
    // The list is replaced rather than mutated, so every capture produces a new state value and
    // the photo row redraws.
    var fotos by remember { mutableStateOf(listOf<Foto>()) }
    // The returned capture is used directly as the button's onClick. Each Foto delivered to the
    // callback is appended to the end of the list in arrival order.
    val capture = rememberCameraCapture { foto -> fotos = fotos + foto }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClose) { Icon(Icons.Filled.ArrowBack, null) }
            Text("Nuevo reporte fotográfico", color = A7Ink, fontSize = 19.sp, fontWeight = FontWeight.Bold)
        }
        Text("Informe fotográfico diario de seguridad — charlas, EPP, inspecciones y delimitación.",
            color = A7TextMuted, fontSize = 13.sp)
        // Options are id-to-name pairs, and the callback stores the id, so obraId always holds an
        // id rather than a display name.
        Dropdown("Obra", obras.map { it.id to it.nombre }, obraId) { obraId = it }
        OutlinedTextField(descripcion, { descripcion = it }, Modifier.fillMaxWidth().height(120.dp),
            label = { Text("Descripción / observaciones") })

        A7Card {
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                Text("Registro fotográfico", color = A7Ink, fontWeight = FontWeight.SemiBold)
                Button(capture, colors = ButtonDefaults.buttonColors(containerColor = A7Navy),
                    contentPadding = PaddingValues(horizontal = 14.dp, vertical = 8.dp)) {
                    Icon(Icons.Filled.CameraAlt, null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(6.dp))
                    Text("Tomar foto", fontSize = 12.sp)
                }
            }
            Spacer(Modifier.height(10.dp))
            if (fotos.isEmpty()) {
                Text("Sin fotos aún. La cámara sella GPS + fecha automáticamente.",
                    color = A7TextFaint, fontSize = 12.sp)
            } else PhotoRow(fotos)
        }

        // The save button is disabled for a blank obra, and this check repeats that rule inside
        // the handler. A click with no obra chosen does nothing and leaves the form open.
        Button(onClick = {
            if (obraId.isNotBlank()) {
                // The id is the "SST-" prefix followed by the current time in milliseconds, and
                // fecha is taken from hoy() at the moment of saving.
                Repo.addSstReporte(SstReporte(
                    id = "SST-" + System.currentTimeMillis(), obraId = obraId, fecha = hoy(),
                    autorId = Repo.user?.id ?: "USR-004", tipo = "fotos", descripcion = descripcion, fotos = fotos))
                // The obra name is looked up after the record is added. If the id resolves to no
                // obra, the body starts with " · " followed by the photo count.
                Notifier.notify(ctx, "Reporte fotográfico SST", "${Repo.obra(obraId)?.nombre ?: ""} · ${fotos.size} fotos")
                // Closing clears showFotoForm in SstScreen, which returns to the tab that was
                // selected before the form opened.
                onClose()
            }
        }, modifier = Modifier.fillMaxWidth().height(50.dp), enabled = obraId.isNotBlank(),
            shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = A7Red)) {
            Icon(Icons.Filled.Save, null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp)); Text("Guardar reporte fotográfico", fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(30.dp))
    }
}

/**
 * These are the only choices offered by the format form, and the first one is its default
 * selection. Each string serves as both the stored value and the label shown to the user.
 */
private val SST_FORMATOS = listOf(
    "Permiso de trabajo en alturas",
    "ATS — Análisis de Trabajo Seguro",
    "Charla diaria de seguridad",
    "Inspección de EPP",
    "Acta de vecindad",
)

@Composable
private fun NewSstFormatoForm(onClose: () -> Unit) {
    val ctx = LocalContext.current
    val obras = Repo.data.obras
    // The starting obra uses the same fallback as the photo form: active obra, else first obra,
    // else blank.
    var obraId by remember { mutableStateOf(Repo.activeObraId ?: obras.firstOrNull()?.id ?: "") }
    var formato by remember { mutableStateOf(SST_FORMATOS.first()) }
    var firmadoPor by remember { mutableStateOf("") }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onClose) { Icon(Icons.Default.ArrowBack, null, tint = A7Ink) }
            Text("Subir formato firmado", color = A7Ink, fontSize = 19.sp, fontWeight = FontWeight.Bold)
        }
        Text("Registra el formato de seguridad firmado por la cuadrilla o los asistentes.",
            color = A7TextMuted, fontSize = 13.sp)

        Dropdown("Obra", obras.map { it.id to it.nombre }, obraId) { obraId = it }
        // Each option is paired with itself, so the stored formato is exactly the text the user
        // sees.
        Dropdown("Formato", SST_FORMATOS.map { it to it }, formato) { formato = it }

        // The signer text is saved exactly as typed. A blank value later appears as a dash in tab
        // 1 and in the final report.
        OutlinedTextField(value = firmadoPor, onValueChange = { firmadoPor = it },
            label = { Text("Firmado por (supervisor / asistentes)") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth())

        A7Card {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Attachment, null, tint = A7TextMuted, modifier = Modifier.size(20.dp))
                Spacer(Modifier.width(8.dp))
                Text("Adjuntar formato (foto / PDF escaneado) — opcional", color = A7TextMuted, fontSize = 12.sp)
            }
        }

        Button(
            onClick = {
                if (obraId.isNotBlank() && formato.isNotBlank()) {
                    // Arguments are positional. Estado is always "firmado", so every record saved
                    // here shows as signed in tab 1 and counts toward the signed total in the
                    // final report. The last argument is the current user's id, or the same fixed
                    // fallback id used by the photo form.
                    Repo.addSstFormato(
                        SstFormato("SSF-${System.currentTimeMillis()}", obraId, hoy(),
                            formato, "firmado", firmadoPor, null, Repo.user?.id ?: "USR-004"),
                    )
                    // The notification names the chosen format first, then the obra name, which is
                    // empty when the id resolves to no obra.
                    Notifier.notify(ctx, "Formato firmado subido", "$formato · ${Repo.obra(obraId)?.nombre ?: ""}")
                    // Closing clears showFormatoForm in SstScreen, so the list reappears on the
                    // Formatos tab it was opened from.
                    onClose()
                }
            },
            modifier = Modifier.fillMaxWidth().height(50.dp),
            enabled = obraId.isNotBlank(),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = A7Red),
        ) { Text("Registrar formato", fontWeight = FontWeight.Bold) }
        Spacer(Modifier.height(30.dp))
    }
}
