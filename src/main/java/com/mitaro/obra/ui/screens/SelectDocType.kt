/*
 * Stores the captured document type in shared state, replacing any earlier choice.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

class SelectDocType(
    private val dt: DocType,
    private val addType: MutableState<DocType?>
) : () -> Unit {
    override fun invoke() {
        addType.value = dt
    }
}
