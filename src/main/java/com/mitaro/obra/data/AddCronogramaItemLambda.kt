package com.mitaro.obra.data

/**
 * Appends rather than prepends, so schedule items keep the order they were added.
 */
class AddCronogramaItemLambda(private val item: CronogramaItem) : (A7Data) -> A7Data{ override fun invoke(it: A7Data) = it.copy(cronograma = it.cronograma + item) }
