/*
 * Replaces the inventario entry sharing item's id; with no match, nothing is added.
 */
package com.mitaro.obra.data

internal class UpdateInventarioMap(private val item: InventarioItem) : (A7Data) -> A7Data {
    override fun invoke(d: A7Data) = d.copy(inventario = d.inventario.map { x -> if (x.id == item.id) item else x })
}
