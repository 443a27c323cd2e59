/*
 * Click handler that navigates to the "cotizaciones" route when invoked.
 */
package com.mitaro.obra.ui.screens

import com.mitaro.obra.nav.Navigator

internal class SolicitudIrCotizaciones(private val nav: Navigator) : () -> Unit {
    override fun invoke() { nav.go("cotizaciones") }
}
