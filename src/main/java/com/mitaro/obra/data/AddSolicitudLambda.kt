/*
 * Copies A7Data with solicitud placed first in solicitudes, before existing ones.
 */
package com.mitaro.obra.data

class AddSolicitudLambda(private val solicitud: Solicitud) : (A7Data) -> A7Data{ override fun invoke(data: A7Data) = data.copy(solicitudes = listOf(solicitud) + data.solicitudes) }
