package com.mitaro.obra.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Private to this file; value is a preformatted String, not a number.
 */
private data class Stat(
    val label: String,
    val value: String,
    val icon: ImageVector,
    val tint: Color,
    val bg: Color
)
