/*
 * Copies A7Data with item placed first in inventario, ahead of earlier entries.
 */
package com.mitaro.obra.data

class AddInventarioLambda(private val item: InventarioItem) : (A7Data) -> A7Data{ override fun invoke(data: A7Data) = data.copy(inventario = listOf(item) + data.inventario) }
