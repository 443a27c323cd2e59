/*
 * Fixed ARGB Compose colors for the app, mostly as a strong tone paired with a pale background of
 * the same hue. Theme.kt maps several of them into the Material light color scheme.
 */
package com.mitaro.obra.ui.theme

import androidx.compose.ui.graphics.Color

// Paleta de marca A7: rojo y azul marino sobre superficies claras.
val A7Bg = Color(0xFFF5F6F8)
val A7BgSoft = Color(0xFFEEF1F5)
val A7Surface = Color(0xFFFFFFFF)
val A7Surface2 = Color(0xFFF3F4F7)
val A7Ink = Color(0xFF14213D)
val A7TextMuted = Color(0xFF5B6577)
val A7TextFaint = Color(0xFF6B7280)
val A7Line = Color(0xFFE2E6EC)
/**
 * A7Navy holds the same value as A7Ink, but the two are separate constants: changing one leaves
 * the other as it is.
 */
val A7Navy = Color(0xFF14213D)
val A7Red = Color(0xFFC8102E)
val A7RedBg = Color(0xFFFCE8EB)
val A7RedSoft = Color(0xFFF9D6DC)
val A7Slate = Color(0xFF475569)
val A7SlateBg = Color(0xFFEDF0F4)
val A7Green = Color(0xFF15803D)
val A7GreenBg = Color(0xFFE3F5EA)
val A7Blue = Color(0xFF1D4ED8)
val A7BlueBg = Color(0xFFE4ECFD)
val A7Amber = Color(0xFFB45309)
val A7AmberBg = Color(0xFFFDF1DF)
val A7Violet = Color(0xFF6D28D9)
val A7VioletBg = Color(0xFFEFE7FC)
