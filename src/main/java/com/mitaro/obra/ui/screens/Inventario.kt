package com.mitaro.obra.ui.screens

import androidx.compose.runtime.Composable
import com.mitaro.obra.nav.Navigator

@Composable
fun InventarioScreen(nav: Navigator) = PlaceholderScreen("Inventario")
