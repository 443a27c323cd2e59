/*
 * Builds two Compose home screens from the shared Repo state: DashboardScreen for staff roles and
 * DashboardClienteScreen for clients. Each screen reads Repo as it composes and derives counts and
 * averages. It packs them into Stat values laid out by StatGrid, then adds cards that navigate by
 * passing route strings to Navigator.go. roleLabel turns a role code into subtitle text, and
 * ActionCard draws the client's tappable shortcuts. Nothing is cached here, so every value is
 * recomputed from Repo on each composition.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Apartment
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.ConfirmationNumber
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material.icons.outlined.TrendingUp
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.mitaro.obra.data.Repo
import com.mitaro.obra.nav.Navigator
import com.mitaro.obra.ui.components.A7Card
import com.mitaro.obra.ui.components.A7Progress
import com.mitaro.obra.ui.components.EmptyState
import com.mitaro.obra.ui.components.InfoCell
import com.mitaro.obra.ui.components.SectionTitle
import com.mitaro.obra.ui.components.StatCard
import com.mitaro.obra.ui.fdate
import com.mitaro.obra.ui.fdateLong
import com.mitaro.obra.ui.hoy
import com.mitaro.obra.ui.theme.A7AmberBg
import com.mitaro.obra.ui.theme.A7Amber
import com.mitaro.obra.ui.theme.A7Blue
import com.mitaro.obra.ui.theme.A7BlueBg
import com.mitaro.obra.ui.theme.A7Green
import com.mitaro.obra.ui.theme.A7Ink
import com.mitaro.obra.ui.theme.A7Line
import com.mitaro.obra.ui.theme.A7Navy
import com.mitaro.obra.ui.theme.A7Red
import com.mitaro.obra.ui.theme.A7RedBg
import com.mitaro.obra.ui.theme.A7SlateBg
import com.mitaro.obra.ui.theme.A7Surface
import com.mitaro.obra.ui.theme.A7TextFaint
import com.mitaro.obra.ui.theme.A7TextMuted
import com.mitaro.obra.ui.theme.A7Violet
import com.mitaro.obra.ui.theme.A7VioletBg

@Composable
fun DashboardScreen(nav: Navigator) {
    val d = Repo.data
    // A null role is treated as "patron", so it gets the PQR stat card and the patron label.
    val role = Repo.role ?: "patron"
    val misObras = Repo.obrasVisibles()
    // Only obras whose estado is "finalizada" or "cerrada" are excluded; any other estado,
    // including an unexpected one, counts as active.
    val activas = misObras.filter { it.estado != "finalizada" && it.estado != "cerrada" }
    // Integer division truncates: avances of 50, 75 and 80 sum to 205, and 205 / 3 gives 68. The
    // empty check avoids dividing by zero when there are no active obras.
    val avg = if (activas.isEmpty()) 0 else activas.sumOf { it.avanceFisico } / activas.size
    // These counts cover all tickets, risks and orders in the data, not only the obras in misObras.
    val pqrAbiertos = d.tickets.count { it.estado != "resuelto" && it.estado != "cerrado" }
    val riesgosAbiertos = d.riesgos.count { it.estado == "abierto" }

    // This count is shown only when the role is neither "patron" nor "siso".
    val ocPend = d.ordenes.count { it.estado == "pendiente" }
    // There are always four stats, and only the fourth depends on role, so StatGrid lays them out
    // as two full rows of two.
    val stats = listOf(
        Stat("Obras activas", "${activas.size}", Icons.Outlined.Apartment, A7Navy, A7SlateBg),
        Stat("Avance promedio", "$avg%", Icons.Outlined.TrendingUp, A7Red, A7RedBg),
        Stat("Reportes", "${d.reportes.size}", Icons.Outlined.PhotoCamera, A7Blue, A7BlueBg),
        when (role) {
            "patron" -> Stat("PQR abiertos", "$pqrAbiertos", Icons.Outlined.ConfirmationNumber, A7Violet, A7VioletBg)
            "siso" -> Stat("Riesgos abiertos", "$riesgosAbiertos", Icons.Outlined.Warning, A7Amber, A7AmberBg)
            else -> Stat("OC pendientes", "$ocPend", Icons.Outlined.ShoppingCart, A7Amber, A7AmberBg)
        }
    )

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Column {
            // The greeting uses the first word of the user's name that is not a title ("Ing.",
            // "Tec."); a missing name gives an empty greeting.
            Text("Hola, ${Repo.user?.nombre?.split(" ")?.firstOrNull { !it.endsWith(".") } ?: ""} 👋",
                color = A7Ink, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
            // roleLabel returns an unknown role code unchanged, so the subtitle shows the raw code
            // in that case.
            Text(fdateLong(hoy()) + " · " + roleLabel(role), color = A7TextMuted, fontSize = 13.sp)
        }

        StatGrid(stats)

        A7Card {
            SectionTitle("Obras en ejecución")
            Spacer(Modifier.height(8.dp))
            // The section title stays visible, and this placeholder stands in for the list when
            // there are no active obras.
            if (activas.isEmpty()) Text("Sin obras activas", color = A7TextFaint, fontSize = 13.sp)
            activas.forEach { o ->
                Column(Modifier.fillMaxWidth().clickable { nav.go("obra/${o.id}") }.padding(vertical = 8.dp)) {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                        Column(Modifier.weight(1f)) {
                            Text(o.nombre, color = A7Ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                            Text("${o.tipo} · ${o.ciudad}", color = A7TextFaint, fontSize = 12.sp)
                        }
                        Text("${o.avanceFisico}%", color = A7Ink, fontWeight = FontWeight.Bold)
                    }
                    Spacer(Modifier.height(6.dp))
                    // The bar colour bands are green from 70 up, blue from 40 to 69 and red below
                    // 40. For example, 55 gives blue and 39 gives red.
                    A7Progress(o.avanceFisico, if (o.avanceFisico >= 70) A7Green else if (o.avanceFisico >= 40) A7Blue else A7Red)
                }
            }
        }

        A7Card {
            SectionTitle("Actividad reciente")
            Spacer(Modifier.height(6.dp))
            // At most the first five entries are shown, in the list's own order. No sorting
            // happens here, so that order decides what counts as recent.
            d.actividad.take(5).forEach { a ->
                Row(Modifier.padding(vertical = 7.dp), verticalAlignment = Alignment.Top) {
                    Box(Modifier.padding(top = 5.dp).size(8.dp).clip(CircleShape).background(A7Red))
                    Spacer(Modifier.width(10.dp))
                    Column {
                        Text(a.texto, color = A7Ink, fontSize = 13.5.sp, fontWeight = FontWeight.Medium)
                        Text(a.usuario + " · " + fdate(a.fecha), color = A7TextFaint, fontSize = 11.5.sp)
                    }
                }
            }
        }
    }
}

@Composable
private fun StatGrid(items: List<Stat>) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        items.chunked(2).forEach { row ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                row.forEach { s -> StatCard(s.label, s.value, s.icon, s.tint, s.bg, Modifier.weight(1f)) }
                // With an odd count the last row holds a single card. The weighted spacer fills
                // the empty half so that card keeps the same width as the others; three stats, for
                // example, give rows of 2 and 1.
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }
}

@Composable
fun DashboardClienteScreen(nav: Navigator) {
    val user = Repo.user
    // If no obra matches the user's clienteId, the first obra visible to the client is shown. The
    // empty state appears when the client has no obra.
    val obra = Repo.obra(user?.clienteId) ?: Repo.obrasVisibles().firstOrNull()
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Unlike the staff greeting, this takes the first word of the name without skipping words
        // that end in a period.
        Text("Hola, ${user?.nombre?.split(" ")?.firstOrNull() ?: ""}", color = A7Ink, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
        if (obra == null) {
            EmptyState(Icons.Outlined.Apartment, "Sin obra asignada")
            // This returns from the Column lambda only, so nothing below the empty state is
            // composed when there is no obra.
            return@Column
        }
        StatGrid(listOf(
            Stat("Avance de obra", "${obra.avanceFisico}%", Icons.Outlined.TrendingUp, A7Red, A7RedBg),
            Stat("Mis PQR", "${Repo.data.tickets.count { it.clienteId == user?.id }}", Icons.Outlined.ConfirmationNumber, A7Violet, A7VioletBg)
        ))
        A7Card {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Text("Avance del contrato", color = A7Ink, fontWeight = FontWeight.Bold)
                Text("${obra.avanceFisico}%", color = A7Ink, fontWeight = FontWeight.Bold)
            }
            // The bar here is always green, unlike the threshold colours used in the staff list.
            Spacer(Modifier.height(8.dp)); A7Progress(obra.avanceFisico, A7Green)
            Spacer(Modifier.height(10.dp))
            Text(obra.objeto, color = A7TextMuted, fontSize = 13.sp)
            Spacer(Modifier.height(12.dp))
            InfoCell("Entrega estimada", fdate(obra.fechaEntrega))
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // Both action cards share the row equally, and their routes are "solicitar" and "pqr".
            ActionCard("Solicitar cotización", Icons.Outlined.ReceiptLong, A7Red, Modifier.weight(1f)) { nav.go("solicitar") }
            ActionCard("Radicar PQR", Icons.Outlined.ChatBubbleOutline, A7Violet, Modifier.weight(1f)) { nav.go("pqr") }
        }
    }
}

@Composable
private fun ActionCard(label: String, icon: ImageVector, tint: Color, modifier: Modifier, onClick: () -> Unit) {
    // The caller's modifier, which carries the weight, comes first, and clickable is added after
    // it, so the whole card is the tap target.
    Card(modifier.clickable(onClick = onClick), shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(containerColor = A7Surface),
        elevation = CardDefaults.cardElevation(0.dp), border = BorderStroke(1.dp, A7Line)) {
        Column(Modifier.padding(16.dp)) {
            // The icon has no content description; the label text below it names the action.
            Icon(icon, contentDescription = null, Modifier.size(26.dp), tint = tint)
            Spacer(Modifier.height(8.dp))
            Text(label, color = A7Ink, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * Maps the known role codes to display labels, and any code not listed is returned as it is.
 */
fun roleLabel(role: String) = when (role) {
    "patron" -> "Gerente / Dir. de Proyectos"
    "siso" -> "Residente SISO"
    "director" -> "Dpto. Administrativo"
    "residente" -> "Residente de Obra"
    "cliente" -> "Cliente"
    else -> role
}
