/*
 * Returns a Cotizacion's id, usable wherever a (Cotizacion) -> String is expected.
 */
package com.mitaro.obra.data

object ApplyRemoteCotizacionIdLambda : (Cotizacion) -> String { override fun invoke(cotizacion: Cotizacion) = cotizacion.id }
