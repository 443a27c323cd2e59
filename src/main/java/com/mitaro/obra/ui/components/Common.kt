/*
 * Shared Compose building blocks for screens: outlined flat cards, stat tiles, status pills,
 * progress bars, label/value cells, section titles, empty-list placeholders and initials avatars.
 * All colors come from the A7 theme constants. Badge falls back to estadoColors to turn a status
 * word into a background/foreground pair, then shows the word through pretty. Avatar draws its
 * letters with initials. None of these composables keep state; each draws only from its
 * parameters.
 */
package com.mitaro.obra.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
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

import com.mitaro.obra.ui.initials
import com.mitaro.obra.ui.pretty
import com.mitaro.obra.ui.theme.A7Amber
import com.mitaro.obra.ui.theme.A7AmberBg
import com.mitaro.obra.ui.theme.A7Blue
import com.mitaro.obra.ui.theme.A7BlueBg
import com.mitaro.obra.ui.theme.A7Green
import com.mitaro.obra.ui.theme.A7GreenBg
import com.mitaro.obra.ui.theme.A7Ink
import com.mitaro.obra.ui.theme.A7Line
import com.mitaro.obra.ui.theme.A7Navy
import com.mitaro.obra.ui.theme.A7Red
import com.mitaro.obra.ui.theme.A7RedBg
import com.mitaro.obra.ui.theme.A7Slate
import com.mitaro.obra.ui.theme.A7SlateBg
import com.mitaro.obra.ui.theme.A7Surface
import com.mitaro.obra.ui.theme.A7TextFaint
import com.mitaro.obra.ui.theme.A7TextMuted
import com.mitaro.obra.ui.theme.A7Violet
import com.mitaro.obra.ui.theme.A7VioletBg

/* ===================== Componentes base ===================== */

@Composable
fun A7Card(
    modifier: Modifier = Modifier,
    padding: Int = 16,
    content: @Composable ColumnScope.() -> Unit
) {
    // fillMaxWidth is appended after the caller's modifier, so the card stretches to whatever
    // width its parent allows. Zero elevation plus a 1dp line border gives the flat outlined look
    // that StatCard repeats.
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = A7Surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = BorderStroke(1.dp, A7Line)
    ) {
        // padding is an Int taken as dp, applied on all sides. Content runs in ColumnScope, so
        // children stack vertically.
        Column(Modifier.padding(padding.dp), content = content)
    }
}

@Composable
fun StatCard(
    label: String,
    value: String,
    icon: ImageVector,
    tint: Color,
    tintBg: Color,
    modifier: Modifier = Modifier
) {
    // Unlike A7Card, no fillMaxWidth is added here, so the tile's width comes only from the
    // caller's modifier.
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = A7Surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = BorderStroke(1.dp, A7Line)
    ) {
        Column(Modifier.padding(15.dp)) {
            // A 38dp rounded square in tintBg centers a 20dp icon in tint. The null content
            // description leaves the icon out of accessibility announcements.
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(tintBg),
                contentAlignment = Alignment.Center
            ) {
                Icon(icon, null, tint = tint, modifier = Modifier.size(20.dp))
            }
            Spacer(Modifier.height(11.dp))
            // The label is shown uppercased and may wrap to two lines. The value line has no line
            // limit.
            Text(label.uppercase(), color = A7TextMuted, fontSize = 11.sp, fontWeight = FontWeight.SemiBold, maxLines = 2)
            Text(value, color = A7Ink, fontSize = 23.sp, fontWeight = FontWeight.ExtraBold)
        }
    }
}

/**
 * Returns (background, foreground). The status is lowercased and underscores become spaces before
 * an exact match, so "EN_RUTA" becomes "en ruta" and gets the amber pair. Accents are kept, which
 * is why accented and unaccented spellings are listed separately. Any word not listed, including
 * an empty string, gets the slate pair.
 */
fun estadoColors(estado: String): Pair<Color, Color> {
    return when (estado.lowercase().replace("_", " ")) {
        "activa", "al dia", "vigente", "aprobado", "aprobada" -> A7GreenBg to A7Green
        "atraso", "critica", "critico", "rechazada", "de baja" -> A7RedBg to A7Red
        "pendiente", "borrador", "media", "medio", "prestada" -> A7AmberBg to A7Amber
        "enviada", "enviada ferreteria", "enviada a ferretería" -> A7BlueBg to A7Blue
        "despachada" -> A7VioletBg to A7Violet
        "parcial" -> A7AmberBg to A7Amber
        "recibida" -> A7GreenBg to A7Green
        "nuevo" -> A7BlueBg to A7Blue
        "en obra", "finalizada", "disponible", "entregada", "firmado" -> A7GreenBg to A7Green
        "en ruta", "trasladada", "sin firmar" -> A7AmberBg to A7Amber
        "en ejecucion", "en ejecución" -> A7BlueBg to A7Blue
        "abierto", "vencida" -> A7RedBg to A7Red
        "cumplido" -> A7GreenBg to A7Green
        "en proceso" -> A7BlueBg to A7Blue
        "resuelto" -> A7GreenBg to A7Green
        "alto" -> A7RedBg to A7Red
        "bajo" -> A7GreenBg to A7Green
        "incumplido" -> A7RedBg to A7Red
        "suspendida" -> A7AmberBg to A7Amber
        else -> A7SlateBg to A7Slate
    }
}

@Composable
fun Badge(text: String, bg: Color? = null, fg: Color? = null) {
    // Explicit colors are used only when both are given; passing just one is ignored and the
    // lookup applies. The lookup uses the raw text, while the displayed text goes through pretty.
    val colors = if (bg != null && fg != null) bg to fg else estadoColors(text)
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(999.dp))
            .background(colors.first)
            .padding(horizontal = 9.dp, vertical = 3.dp)
    ) {
        Text(pretty(text), color = colors.second, fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
fun A7Progress(pct: Int, color: Color = A7Red, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(8.dp)
            .clip(RoundedCornerShape(99.dp))
            .background(A7SlateBg)
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth(pct.coerceIn(0, 100) / 100f)
                .fillMaxHeight()
                .clip(RoundedCornerShape(99.dp))
                .background(color)
        )
    }
}

@Composable
fun InfoCell(label: String, value: String, modifier: Modifier = Modifier) {
    // Muted small label above a bolder value, with no spacing between them.
    Column(modifier) {
        Text(label, color = A7TextMuted, fontSize = 12.sp)
        Text(value, color = A7Ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
fun SectionTitle(text: String, modifier: Modifier = Modifier) {
    Text(text, modifier = modifier, color = A7Ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
}

@Composable
fun EmptyState(icon: ImageVector, title: String, text: String = "") {
    Column(
        modifier = Modifier.fillMaxWidth().padding(40.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(icon, null, tint = A7Line, modifier = Modifier.size(48.dp))
        Spacer(Modifier.height(10.dp))
        Text(title, color = A7TextMuted, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        // A blank or whitespace-only text skips both the spacer and the second line, leaving just
        // the icon and title.
        if (text.isNotBlank()) {
            Spacer(Modifier.height(4.dp))
            Text(text, color = A7TextFaint, fontSize = 13.sp)
        }
    }
}

@Composable
fun Avatar(name: String, size: Int = 32, bg: Color = A7Navy) {
    Box(
        modifier = Modifier
            .size(size.dp)
            .clip(RoundedCornerShape(99.dp))
            .background(bg),
        contentAlignment = Alignment.Center
    ) {
        // Font size scales with the circle: the default 32 gives about 12.3sp, and 48 gives about
        // 18.5sp.
        Text(initials(name), color = Color.White, fontSize = (size / 2.6).sp, fontWeight = FontWeight.Bold)
    }
}
