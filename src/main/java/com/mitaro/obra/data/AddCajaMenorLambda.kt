/*
 * Copies A7Data with gasto placed first in cajaMenor, so later additions come first.
 */
package com.mitaro.obra.data

class AddCajaMenorLambda(private val gasto: CajaMenorGasto) : (A7Data) -> A7Data{ override fun invoke(data: A7Data) = data.copy(cajaMenor = listOf(gasto) + data.cajaMenor) }
