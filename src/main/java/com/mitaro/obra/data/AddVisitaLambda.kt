package com.mitaro.obra.data

/**
 * Newest visit goes first. Duplicates are not filtered out.
 */
class AddVisitaLambda(private val visita: Visita) : (A7Data) -> A7Data{ override fun invoke(it: A7Data) = it.copy(visitas = listOf(visita) + it.visitas) }
