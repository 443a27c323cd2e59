package com.mitaro.obra.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * money and cortes default to false; cortes routes the entry to the cortes dropzone. Equality also compares the icon, not just the key.
 */
data class DocType(val key: String, val label: String, val icon: ImageVector, val money: Boolean = false, val cortes: Boolean = false)
