/*
 * Holds one serializable quotation record with text fields, integer settings, a state string and
 * its CotItem list.
 */
package com.mitaro.obra.data

import kotlinx.serialization.Serializable

/**
 * When kotlinx.serialization decodes this class, input may omit defaulted properties; estado then
 * becomes "borrador" and items stays empty.
 */
@Serializable
data class Cotizacion(
    val id: String,
    val numero: String,
    val fecha: String,
    val cliente: String,
    val obra: String = "",
    val contacto: String = "",
    val validez: Int = 15,
    val iva: Int = 19,
    val aiuAdmin: Int = 0,
    val aiuImprev: Int = 0,
    val aiuUtilidad: Int = 0,
    val condiciones: String = "",
    val estado: String = "borrador",
    val items: List<CotItem> = emptyList()
)
