package com.mitaro.obra.data

/**
 * Prepends the quote. An entry with the same id would be kept alongside.
 */
class AddCotizacionLambda(private val cotizacion: Cotizacion) : (A7Data) -> A7Data{ override fun invoke(it: A7Data) = it.copy(cotizaciones = listOf(cotizacion) + it.cotizaciones) }
