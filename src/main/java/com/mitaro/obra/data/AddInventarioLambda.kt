package com.mitaro.obra.data

/**
 * Prepends the item. AddTrasladoLambda later finds it by matching its id.
 */
class AddInventarioLambda(private val item: InventarioItem) : (A7Data) -> A7Data{ override fun invoke(it: A7Data) = it.copy(inventario = listOf(item) + it.inventario) }
