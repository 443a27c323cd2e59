/*
 * Copies A7Data with obra appended to the end of obras, keeping insertion order.
 */
package com.mitaro.obra.data

class AddObraLambda(private val obra: Obra) : (A7Data) -> A7Data{ override fun invoke(data: A7Data) = data.copy(obras = data.obras + obra) }
