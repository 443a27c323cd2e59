package com.mitaro.obra.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * value is a preformatted String, not a number.
 */
data class Stat(
    val label: String,
    val value: String,
    val icon: ImageVector,
    val tint: Color,
    val bg: Color
)
