package com.mitaro.obra.data

// Prepends the transfer and moves the referenced inventory item to the destination site.
class AddTrasladoLambda(private val traslado: Traslado) : (A7Data) -> A7Data{ override fun invoke(d: A7Data): A7Data { val lista = listOf(traslado) + d.traslados; val inv = d.inventario.map { x -> if (x.id == traslado.inventarioId) x.copy(obraId = traslado.obraDestinoId, observaciones = "Trasladada desde ${Repo.obra(traslado.obraOrigenId)?.nombre ?: traslado.obraOrigenId} el ${traslado.fecha}") else x }; return d.copy(traslados = lista, inventario = inv) } }
