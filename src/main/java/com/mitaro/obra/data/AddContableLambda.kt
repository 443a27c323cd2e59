/*
 * Copies A7Data with doc placed first in contable, ahead of earlier entries.
 */
package com.mitaro.obra.data

class AddContableLambda(private val doc: ContableDoc) : (A7Data) -> A7Data{ override fun invoke(data: A7Data) = data.copy(contable = listOf(doc) + data.contable) }
