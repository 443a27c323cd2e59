package com.mitaro.obra

import android.Manifest
import androidx.core.content.FileProvider

/**
 * Da el permiso de cámara y vacía la caché estática de FileProvider: guarda las raíces con el
 * directorio de datos de la primera prueba que tomó una foto, y Robolectric da a cada prueba otro,
 * así que la foto de una prueba posterior fallaría ("Failed to find configured root",
 * robolectric/robolectric#8773).
 */
fun permitirCamara() {
    permitir(Manifest.permission.CAMERA)
    FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
}
