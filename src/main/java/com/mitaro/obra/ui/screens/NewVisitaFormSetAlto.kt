package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState

// Keeps only digits and '.' from the typed text
@Suppress("UNUSED")
private fun setAltoAction(mAltoState: MutableState<String>): (String) -> Unit = { mAltoState.value =
                                            it.filter { c ->
                                                c.isDigit() || c == '.'
                                            } }
