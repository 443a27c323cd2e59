package com.mitaro.obra.data

import android.content.Context

/** Lado de red de la sincronización con el portal web. */
object SyncEngine {
    fun start(ctx: Context) {}
}
