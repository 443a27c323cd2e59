/*
 * Drops the entry at the captured index by building a new list; an out-of-range index changes
 * nothing.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState
import com.mitaro.obra.data.OCItem

class RemoveOCItemAction(
    private val items: MutableState<List<OCItem>>,
    private val i: Int
) : () -> Unit {
    override fun invoke() {
        items.value = items.value.filterIndexed { idx, _ -> idx != i }
    }
}
