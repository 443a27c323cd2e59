package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

// Keeps only digits and '.' from the typed text
@Suppress("UNUSED")
private fun setLargoAction(mLargoState: MutableState<String>): (String) -> Unit = { mLargoState.value =
                                            it.filter { c ->
                                                c.isDigit() || c == '.'
                                            } }
