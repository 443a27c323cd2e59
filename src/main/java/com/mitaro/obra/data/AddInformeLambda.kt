package com.mitaro.obra.data

/**
 * Newest informe goes first. Duplicates are not filtered out.
 */
class AddInformeLambda(private val informe: Informe) : (A7Data) -> A7Data{ override fun invoke(it: A7Data) = it.copy(informes = listOf(informe) + it.informes) }
