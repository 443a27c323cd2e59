package com.mitaro.obra.data

/**
 * Returns only the id. All other fields of the Obra are ignored.
 */
object ApplyRemoteObraIdLambda : (Obra) -> String { override fun invoke(it: Obra) = it.id }
