/*
 * Renders one bottom navigation item per entry in bottomRoutes, in list order, inside the caller's
 * row. The "__mas" entry gets a fixed menu icon and the label "Más". Every other entry takes its
 * icon and short label from moduleByRoute. An item is selected when its route equals the current
 * route, and a click passes that route to nav.select.
 */
package com.mitaro.obra

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mitaro.obra.nav.Navigator
import com.mitaro.obra.nav.moduleByRoute

/** Items de la barra inferior, uno por cada ruta de `bottomRoutes`. */
@Composable
internal fun RowScope.MainShellNavItems(
    bottomRoutes: List<String>,
    route: String,
    nav: Navigator,
) {
    for (r in bottomRoutes) {
        // "__mas" is handled before any module lookup, so it renders without a registered module.
        if (r == "__mas") {
            val selected = route == "__mas"
            NavigationBarItem(
                selected = selected,
                onClick = { nav.select("__mas") },
                icon = {
                    Icon(
                        imageVector = Icons.Outlined.Menu,
                        contentDescription = null,
                        modifier = Modifier.size(22.dp),
                    )
                },
                label = { Text("Más", style = TextStyle(fontSize = ShellTextSize.NavLabel, letterSpacing = 0.3.sp, fontWeight = FontWeight.W500)) },
                colors = navItemColors(),
            )
        } else {
            // Rutas sin módulo registrado no se muestran.
            val m = moduleByRoute(r) ?: continue
            // Selection is exact string equality, so if bottomRoutes holds "x" twice and route is
            // "x", both items show as selected.
            val selected = route == r
            // Uses the same icon size and label style as the "__mas" branch, so all items look
            // alike.
            NavigationBarItem(
                selected = selected,
                onClick = { nav.select(r) },
                icon = {
                    Icon(
                        imageVector = m.icon,
                        contentDescription = null,
                        modifier = Modifier.size(22.dp),
                    )
                },
                label = { Text(m.short, style = TextStyle(fontSize = ShellTextSize.NavLabel, letterSpacing = 0.3.sp, fontWeight = FontWeight.W500)) },
                colors = navItemColors(),
            )
        }
    }
}
