/*
 * Copies A7Data with compra placed first in ordenes, before existing ones.
 */
package com.mitaro.obra.data

class AddOrdenLambda(private val compra: OrdenCompra) : (A7Data) -> A7Data{ override fun invoke(data: A7Data) = data.copy(ordenes = listOf(compra) + data.ordenes) }
