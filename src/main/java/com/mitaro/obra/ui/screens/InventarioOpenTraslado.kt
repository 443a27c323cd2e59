/*
 * Sets the shared trasladoItem state to the item captured at construction, so each instance serves
 * exactly one item.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

import com.mitaro.obra.data.InventarioItem

class InventarioOpenTraslado(
    private val item: InventarioItem,
    private val trasladoItem: MutableState<InventarioItem?>,
) : () -> Unit by {
    trasladoItem.value = item
}
