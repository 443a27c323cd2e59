/*
 * Three Compose screens that read shared state from Repo. MenuScreen lists the current role's
 * modules in titled groups and builds each row's tap handler with MenuModuleClick and the
 * Navigator. NotificacionesScreen filters and sorts Repo's notifications for the current role and
 * user, marks one read when it is tapped, and picks each icon with notifIcon. PlaceholderScreen
 * shows the logo, a caller-supplied title and a fixed two-line notice.
 */
package com.mitaro.obra.ui.screens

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
import androidx.compose.material.icons.automirrored.outlined.ArrowForwardIos
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.ConfirmationNumber
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mitaro.obra.data.Repo
import com.mitaro.obra.nav.Navigator
import com.mitaro.obra.nav.modulesFor
import com.mitaro.obra.ui.ago
import com.mitaro.obra.ui.components.A7Card
import com.mitaro.obra.ui.components.A7Logo
import com.mitaro.obra.ui.components.EmptyState
import com.mitaro.obra.ui.theme.A7Ink
import com.mitaro.obra.ui.theme.A7Line
import com.mitaro.obra.ui.theme.A7Red
import com.mitaro.obra.ui.theme.A7RedBg
import com.mitaro.obra.ui.theme.A7Slate
import com.mitaro.obra.ui.theme.A7SlateBg
import com.mitaro.obra.ui.theme.A7TextFaint
import com.mitaro.obra.ui.theme.A7TextMuted

// ---- Menú (módulos del rol, agrupados) ----
@Composable
fun MenuScreen(nav: Navigator) {
    // When Repo has no role, the menu falls back to the "patron" role's modules instead of showing
    // no list at all.
    val role = Repo.role ?: "patron"
    // Both dashboard routes are removed here, so they never appear as menu rows, whatever
    // modulesFor returns for the role.
    val mods = modulesFor(role).filter { it.route != "dashboard" && it.route != "dashboard-cli" }
    // groupBy keeps groups in the order their first module appears and keeps the module order
    // within each group, so sections follow the order modulesFor returns.
    val grupos = mods.groupBy { it.group }
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text("Menú", fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, color = A7Ink)
        grupos.forEach { (grupo, items) ->
            Text(grupo.uppercase(), color = A7TextFaint, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
            // The card gets a padding of 0 and each row adds its own 14.dp padding, so the whole
            // row area is clickable.
            A7Card(padding = 0) {
                // The index exists only to decide where dividers go.
                items.forEachIndexed { i, m ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clickable(onClick = MenuModuleClick(nav, m))
                            .padding(14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Box(
                            Modifier.size(36.dp).clip(RoundedCornerShape(10.dp)).background(A7RedBg),
                            contentAlignment = Alignment.Center,
                        ) { Icon(m.icon, null, Modifier.size(19.dp), tint = A7Red) }
                        Spacer(Modifier.width(12.dp))
                        Text(m.title, Modifier.weight(1f), color = A7Ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                        Icon(Icons.AutoMirrored.Outlined.ArrowForwardIos, null, Modifier.size(14.dp), tint = A7TextFaint)
                    }
                    // Dividers go only between rows: with 3 items, rows 0 and 1 get one and the
                    // last row gets none.
                    if (i < items.size - 1) HorizontalDivider(color = A7Line)
                }
            }
        }
    }
}

// ---- Notificaciones ----
@Composable
fun NotificacionesScreen() {
    val u = Repo.user
    val role = Repo.role ?: ""
    val notifs = Repo.data.notificaciones
        .filter { it.rol == role || it.rol == "todos" || it.userId == u?.id }
        .sortedByDescending { it.fecha }
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text("Notificaciones", fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, color = A7Ink)
            // NotificacionesMarkRead is passed directly as the click handler.
            TextButton(onClick = NotificacionesMarkRead) { Text("Marcar todas leídas", color = A7Red, fontSize = 12.sp) }
        }
        // The empty state and the loop are not exclusive, but with an empty list the loop draws
        // nothing.
        if (notifs.isEmpty()) EmptyState(Icons.Outlined.Notifications, "Sin notificaciones")
        // Tapping a card passes that notification's id to Repo.marcarNotifLeida. Each card is
        // rebuilt from Repo.data on every recomposition.
        notifs.forEach { n ->
            A7Card(modifier = Modifier.clickable { Repo.marcarNotifLeida(n.id) }) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Unread notifications get a red background and icon tint, and read ones get
                    // slate.
                    Box(
                        Modifier
                            .size(38.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(if (n.leido) A7SlateBg else A7RedBg),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(notifIcon(n.tipo), null, Modifier.size(19.dp), tint = if (n.leido) A7Slate else A7Red)
                    }
                    Spacer(Modifier.width(12.dp))
                    Column(Modifier.weight(1f)) {
                        Text(n.titulo, color = A7Ink, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold)
                        Text(n.mensaje, color = A7TextMuted, fontSize = 12.5.sp)
                        Text(ago(n.fecha), color = A7TextFaint, fontSize = 11.sp)
                    }
                    // The small red dot appears only while the notification is unread.
                    if (!n.leido) Box(Modifier.size(9.dp).clip(CircleShape).background(A7Red))
                }
            }
        }
    }
}

/**
 * Maps the notification's tipo string to an icon. Any other value, including an empty string,
 * falls back to the generic notifications icon, so an unknown type still renders.
 */
private fun notifIcon(tipo: String): ImageVector = when (tipo) {
    "tickets" -> Icons.Outlined.ConfirmationNumber
    "ordenes" -> Icons.Outlined.ShoppingCart
    "reportes" -> Icons.Outlined.PhotoCamera
    "sst" -> Icons.Outlined.Shield
    "cronograma" -> Icons.Outlined.CalendarMonth
    "cotizacion" -> Icons.Outlined.ReceiptLong
    else -> Icons.Outlined.Notifications
}

// ---- Placeholder para módulos de solo web ----
@Composable
fun PlaceholderScreen(title: String) {
    // Content is centred both vertically and horizontally within the full screen.
    Column(
        Modifier
            .fillMaxSize()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        A7Logo(size = 56.dp)
        Spacer(Modifier.height(16.dp))
        Text(title, color = A7Ink, fontSize = 19.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        // The embedded newline splits the notice into two lines, and TextAlign.Center centres each
        // one.
        Text("Módulo nativo en construcción.\nDisponible en la versión web mientras tanto.", color = A7TextFaint, fontSize = 13.sp, textAlign = TextAlign.Center)
    }
}
