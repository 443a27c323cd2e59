/*
 * Drops the item at the captured index by building a new list; an out-of-range index changes
 * nothing.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState
import com.mitaro.obra.data.CotItem

class RemoveItemAction(
    private val itemsState: MutableState<List<CotItem>>,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        itemsState.value = itemsState.value.filterIndexed { idx, _ -> idx != index }
    }
}
