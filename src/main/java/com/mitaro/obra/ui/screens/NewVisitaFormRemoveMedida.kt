package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState
import com.mitaro.obra.data.Medida

/**
 * Returns a new list without position i; an out-of-range i changes nothing.
 */
@Suppress("UNUSED")
private fun removeMedidaAction(medidasState: MutableState<List<Medida>>, i: Int): () -> Unit = { medidasState.value =
                                                        medidasState.value.filterIndexed { idx, _ ->
                                                            idx != i
                                                        } }
