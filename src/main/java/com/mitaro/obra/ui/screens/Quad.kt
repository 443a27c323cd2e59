package com.mitaro.obra.ui.screens

import androidx.compose.ui.graphics.Color

/**
 * Groups two strings and two Compose colors into one value with generated equality.
 */
data class Quad(
    val a: String,
    val b: Color,
    val c: Color,
    val d: String
)
