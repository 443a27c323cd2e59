/*
 * Copies A7Data with item appended to the end of cronograma, keeping insertion order.
 */
package com.mitaro.obra.data

class AddCronogramaItemLambda(private val item: CronogramaItem) : (A7Data) -> A7Data{ override fun invoke(data: A7Data) = data.copy(cronograma = data.cronograma + item) }
