/*
 * Clears the delete-confirmation flag, leaving the obra and navigation untouched.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

class DismissDeleteConfirm(
    private val confirmDelete: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        confirmDelete.value = false
    }
}
