package com.mitaro.obra.data

/**
 * Newest purchase order goes first. Nothing is checked against existing orders.
 */
class AddOrdenLambda(private val compra: OrdenCompra) : (A7Data) -> A7Data{ override fun invoke(it: A7Data) = it.copy(ordenes = listOf(compra) + it.ordenes) }
