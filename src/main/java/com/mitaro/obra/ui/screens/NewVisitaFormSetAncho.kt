package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

// Keeps only digits and '.' from the typed text
@Suppress("UNUSED")
private fun setAnchoAction(mAnchoState: MutableState<String>): (String) -> Unit = { mAnchoState.value =
                                            it.filter { c ->
                                                c.isDigit() || c == '.'
                                            } }
