package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Stores the description exactly as typed, with no character filtering.
 */
@Suppress("UNUSED")
private fun setDescAction(mDescState: MutableState<String>): (String) -> Unit = { mDescState.value =
                                            it
                                         }
