/*
 * Describes one navigable module: its route, labels, icon, allowed roles and menu group.
 */
package com.mitaro.obra.nav

import androidx.compose.ui.graphics.vector.ImageVector

data class Module(
    val route: String,
    val title: String,
    val short: String,
    val icon: ImageVector,
    val roles: Set<String>,
    val group: String = "Gestión",
)
