package com.mitaro.obra.data

/**
 * Prepends the request. Entries with the same id are not merged.
 */
class AddSolicitudLambda(private val solicitud: Solicitud) : (A7Data) -> A7Data{ override fun invoke(it: A7Data) = it.copy(solicitudes = listOf(solicitud) + it.solicitudes) }
