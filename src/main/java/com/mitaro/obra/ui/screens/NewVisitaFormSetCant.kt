package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

// Keeps only digits and '.' from the typed text
@Suppress("UNUSED")
private fun setCantAction(mCantState: MutableState<String>): (String) -> Unit = { mCantState.value =
                                            it.filter { c ->
                                                c.isDigit() || c == '.'
                                            } }
