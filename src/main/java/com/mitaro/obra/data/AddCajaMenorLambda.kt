package com.mitaro.obra.data

/**
 * Prepends, so the newest expense comes first. No duplicate-id check is made.
 */
class AddCajaMenorLambda(private val gasto: CajaMenorGasto) : (A7Data) -> A7Data{ override fun invoke(it: A7Data) = it.copy(cajaMenor = listOf(gasto) + it.cajaMenor) }
