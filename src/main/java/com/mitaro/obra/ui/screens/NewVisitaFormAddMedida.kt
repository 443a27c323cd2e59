package com.mitaro.obra.ui.screens

import androidx.compose.runtime.MutableState
import com.mitaro.obra.data.Medida

/**
 * A blank description adds nothing and leaves every field as typed.
 */
@Suppress("UNUSED")
private fun addMedidaAction(
    mDescState: MutableState<String>,
    medidasState: MutableState<List<Medida>>,
    mLargoState: MutableState<String>,
    mAnchoState: MutableState<String>,
    mAltoState: MutableState<String>,
    mCantState: MutableState<String>
): () -> Unit = { if (mDescState.value.isNotBlank()) {
                                                // Text that does not parse becomes 0.0; "1.2.3" gets
                                                // past the input filter but still gives 0.0. Empty
                                                // quantity counts as 1.0.
                                                val medida = Medida(
                                                    descripcion = mDescState.value,
                                                    largo = mLargoState.value.toDoubleOrNull() ?: 0.0,
                                                    ancho = mAnchoState.value.toDoubleOrNull() ?: 0.0,
                                                    alto = mAltoState.value.toDoubleOrNull() ?: 0.0,
                                                    cant = mCantState.value.toDoubleOrNull() ?: 1.0
                                                )

                                                // Assigns a new list so the state change is seen;
                                                // duplicates are kept.
                                                medidasState.value =
                                                    medidasState.value + medida
                                                // reset campos

                                                mDescState.value = ""
                                                mLargoState.value = ""
                                                mAnchoState.value = ""
                                                mAltoState.value = ""
                                                // Quantity resets to "1", matching its 1.0 default.
                                                mCantState.value = "1"
                                            } }
