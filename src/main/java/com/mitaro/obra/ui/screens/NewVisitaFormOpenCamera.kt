package com.mitaro.obra.ui.screens

/**
 * Returns a lambda that calls cam each time it runs.
 */
@Suppress("UNUSED")
private fun openCameraAction(cam: () -> Unit): () -> Unit = { cam() }
