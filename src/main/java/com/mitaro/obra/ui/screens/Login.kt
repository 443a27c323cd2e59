/*
 * Renders a Compose login screen where the user picks one of five role profiles from a two-column
 * card grid and presses a button that passes the chosen role key to Repo.loginRole. The role list
 * is a fixed top-level value. LoginScreen holds the selected key and the password text in
 * remembered state. Each RoleCard is stateless: it is told whether it is selected and reports
 * clicks back through a callback that overwrites the key in LoginScreen.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.outlined.Apartment
import androidx.compose.material.icons.outlined.Assignment
import androidx.compose.material.icons.outlined.Engineering
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material.icons.outlined.WorkOutline
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mitaro.obra.R
import com.mitaro.obra.data.Repo
import com.mitaro.obra.ui.theme.A7Bg
import com.mitaro.obra.ui.theme.A7Blue
import com.mitaro.obra.ui.theme.A7BlueBg
import com.mitaro.obra.ui.theme.A7Green
import com.mitaro.obra.ui.theme.A7GreenBg
import com.mitaro.obra.ui.theme.A7Ink
import com.mitaro.obra.ui.theme.A7Line
import com.mitaro.obra.ui.theme.A7Navy
import com.mitaro.obra.ui.theme.A7Red
import com.mitaro.obra.ui.theme.A7RedBg
import com.mitaro.obra.ui.theme.A7SlateBg
import com.mitaro.obra.ui.theme.A7Surface
import com.mitaro.obra.ui.theme.A7TextFaint
import com.mitaro.obra.ui.theme.A7Violet
import com.mitaro.obra.ui.theme.A7VioletBg

/**
 * List order is display order: entries fill the grid left to right, two per row, so moving an
 * entry shifts the layout. Each entry's key string is what the selection state stores and what the
 * login button sends.
 */
private val ROLES = listOf(
    RoleOpt("patron",    "Gerente / Dir. Proyectos",  "Usuarios, aprobaciones y balance",
        Icons.Outlined.WorkOutline, A7Red, A7RedBg),
    RoleOpt("director",  "Dpto. Administrativo",      "OC a proveedor, visitas y caja menor",
        Icons.Outlined.Engineering, A7Navy, A7SlateBg),
    RoleOpt("residente", "Residente de Obra",          "Reportes diarios y visitas",
        Icons.Outlined.Assignment, A7Blue, A7BlueBg),
    RoleOpt("siso",      "Residente SST (SISO)",       "SST, formatos y riesgos",
        Icons.Outlined.Shield, A7Green, A7GreenBg),
    RoleOpt("cliente",   "Cliente",                    "Avances, cotizaciones y PQR",
        Icons.Outlined.Apartment, A7Violet, A7VioletBg)
)

@Composable
fun LoginScreen() {
    // Holds the key of the highlighted role. The initial value must equal one entry's key for a
    // card to start highlighted; "patron" matches the first entry. remember keeps it across
    // recompositions, but not across configuration changes, because it is not rememberSaveable.
    var selected by remember { mutableStateOf("patron") }
    // Backing text for the password field. The field is controlled, so its onValueChange must
    // write back here or typing shows no change.
    var pass by remember { mutableStateOf("a7demo") }
    // The scroll modifier lets the header, grid and button all be reached on short screens. The
    // background is applied before it, so the fill colour covers the whole viewport.
    Column(modifier = Modifier.fillMaxSize().background(A7Bg).verticalScroll(rememberScrollState())) {
        // ── Header navy ─────────────────────────────────────
        Column(
            Modifier.fillMaxWidth().background(A7Navy).padding(start = 22.dp, top = 54.dp, end = 22.dp, bottom = 26.dp)
        ) {
            // Logo sobre fondo blanco
            Box(
                Modifier.clip(RoundedCornerShape(16.dp)).background(Color.White)
                    .padding(horizontal = 18.dp, vertical = 10.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The fixed 170dp width and the padded white box behind it keep the logo legible
                // against the navy header.
                Image(painter = painterResource(R.drawable.logo_a7), contentDescription = "Constructora Ejemplo Ltda.",
                    modifier = Modifier.width(170.dp))
            }
            Spacer(Modifier.height(14.dp))
            Text("Gestión de obra inteligente", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold)
            Text("Constructora Ejemplo Ltda. · Impermeabilización · Trabajo en alturas · Obra civil",
                color = A7TextFaint, fontSize = 13.sp, modifier = Modifier.padding(top = 6.dp))
        }

        Column(Modifier.padding(20.dp)) {
            Text("Selecciona tu perfil", color = A7Ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(14.dp))
            // Grid de 2 columnas
            ROLES.chunked(2).forEach { row ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    // weight comes from the Row scope, so the cards in a row split the width left
                    // after the 10dp gaps equally. Clicking a card replaces the selected key, and
                    // recomposition restyles both the previously selected card and the new one.
                    row.forEach { r ->
                        RoleCard(r, selected == r.key, Modifier.weight(1f)) { selected = r.key }
                    }
                    // With five roles, chunked(2) yields rows of 2, 2 and 1. In the last row the
                    // single card has weight 1f, so this equally weighted Spacer holds it at half
                    // width instead of letting it stretch across the row.
                    if (row.size == 1) Spacer(Modifier.weight(1f))
                }
                Spacer(Modifier.height(10.dp))
            }
            Spacer(Modifier.height(8.dp))
            Text("Contraseña (demo)", color = A7Ink, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(6.dp))
            // Single-line and full width; its value is whatever the user types, starting from the
            // remembered default.
            OutlinedTextField(value = pass, onValueChange = { pass = it }, modifier = Modifier.fillMaxWidth(),
                singleLine = true, shape = RoundedCornerShape(10.dp))
            Spacer(Modifier.height(18.dp))
            // Botón rojo
            Button(onClick = { Repo.loginRole(selected) },
                modifier = Modifier.fillMaxWidth().height(52.dp),
                colors = ButtonDefaults.buttonColors(containerColor = A7Red),
                shape = RoundedCornerShape(12.dp)) {
                Text("INICIAR ", color = Color.White, fontWeight = FontWeight.ExtraBold, fontSize = 15.sp)
                // The arrow only decorates the text label, so it carries no content description.
                Icon(Icons.Filled.ArrowForward, contentDescription = null, tint = Color.White, modifier = Modifier.size(18.dp))
            }
            Spacer(Modifier.height(16.dp))
            Text("Demo de presentación · Constructora Ejemplo Ltda.\nDesarrollado por Andrea Ruiz Mora",
                color = A7TextFaint, fontSize = 11.5.sp, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
        }
    }
}

@Composable
private fun RoleCard(r: RoleOpt, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // The caller's modifier, which carries the row weight, comes first and clickable is chained
    // after it, so the whole card surface is the tap target. Elevation is zero, so selection is
    // shown only by the tinted background and the thicker red border (1.5dp against 1dp).
    Card(modifier = modifier.clickable(onClick = onClick), shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = if (selected) A7RedBg else A7Surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = BorderStroke(if (selected) 1.5.dp else 1.dp, if (selected) A7Red else A7Line)) {
        Column(Modifier.padding(13.dp)) {
            // A 34dp rounded square filled with the role's background colour, with the 19dp icon
            // centred in the role's accent colour. The icon is decorative because the label below
            // names the role.
            Box(Modifier.size(34.dp).clip(RoundedCornerShape(9.dp)).background(r.bg), contentAlignment = Alignment.Center) {
                Icon(r.icon, contentDescription = null, modifier = Modifier.size(19.dp), tint = r.color)
            }
            Spacer(Modifier.height(8.dp))
            Text(r.label, color = A7Ink, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            // The description uses the faint text colour under the bold label, so the role name
            // reads first.
            Text(r.desc, color = A7TextFaint, fontSize = 11.sp)
        }
    }
}
