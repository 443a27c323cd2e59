package com.mitaro.obra.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Each option pairs a key with icon colors.
 */
data class RoleOpt(
    val key: String,
    val label: String,
    val desc: String,
    val icon: ImageVector,
    val color: Color,
    val bg: Color
)
