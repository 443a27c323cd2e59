/*
 * Copies A7Data with riesgo placed first in riesgos, ahead of earlier entries.
 */
package com.mitaro.obra.data

class AddRiesgoLambda(private val riesgo: Riesgo) : (A7Data) -> A7Data{ override fun invoke(data: A7Data) = data.copy(riesgos = listOf(riesgo) + data.riesgos) }
