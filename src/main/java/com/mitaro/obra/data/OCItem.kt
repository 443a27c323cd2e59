package com.mitaro.obra.data

import kotlinx.serialization.Serializable

// --- ÍTEMS OC ---
@Serializable
    data class OCItem(
        val producto: String, 
        val und: String, 
        val cant: Double, 
        val vUnit: Long
    )
