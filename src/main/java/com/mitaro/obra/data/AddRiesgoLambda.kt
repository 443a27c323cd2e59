package com.mitaro.obra.data

/**
 * Prepends the risk so the newest appears first. Duplicates are kept.
 */
class AddRiesgoLambda(private val riesgo: Riesgo) : (A7Data) -> A7Data{ override fun invoke(it: A7Data) = it.copy(riesgos = listOf(riesgo) + it.riesgos) }
