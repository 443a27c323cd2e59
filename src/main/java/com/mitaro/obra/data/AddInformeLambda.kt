/*
 * Copies A7Data with informe placed first in informes, before existing ones.
 */
package com.mitaro.obra.data

class AddInformeLambda(private val informe: Informe) : (A7Data) -> A7Data{ override fun invoke(data: A7Data) = data.copy(informes = listOf(informe) + data.informes) }
