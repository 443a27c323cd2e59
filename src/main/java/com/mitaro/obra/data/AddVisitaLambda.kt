/*
 * Copies A7Data with visita placed first in visitas, before existing ones.
 */
package com.mitaro.obra.data

class AddVisitaLambda(private val visita: Visita) : (A7Data) -> A7Data{ override fun invoke(data: A7Data) = data.copy(visitas = listOf(visita) + data.visitas) }
