/*
 * Copies A7Data with cotizacion placed first in cotizaciones, before existing ones.
 */
package com.mitaro.obra.data

class AddCotizacionLambda(private val cotizacion: Cotizacion) : (A7Data) -> A7Data{ override fun invoke(data: A7Data) = data.copy(cotizaciones = listOf(cotizacion) + data.cotizaciones) }
