/*
 * Builds one Material 3 light color scheme from the A7 palette and wraps all content in it.
 * Primary and error both use A7Red, so error states share the primary color.
 */
package com.mitaro.obra.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

private val A7Colors = lightColorScheme(
    primary = A7Red, onPrimary = A7Surface, secondary = A7Navy, onSecondary = A7Surface,
    background = A7Bg, onBackground = A7Ink, surface = A7Surface, onSurface = A7Ink,
    surfaceVariant = A7Surface2, onSurfaceVariant = A7TextMuted, outline = A7Line, error = A7Red,
)

@Composable
fun A7Theme(content: @Composable () -> Unit) = MaterialTheme(colorScheme = A7Colors, content = content)
