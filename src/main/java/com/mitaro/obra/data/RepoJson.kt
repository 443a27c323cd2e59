/*
 * Sets a JsonBuilder to skip unknown keys when reading and to write default values.
 */
package com.mitaro.obra.data

import kotlinx.serialization.json.JsonBuilder

/** Archivos viejos y campos extra del portal se siguen leyendo; los valores por defecto se escriben. */
fun repoJsonConfig(b: JsonBuilder) {
    b.ignoreUnknownKeys = true
    b.encodeDefaults = true
}
