/*
 * Copies A7Data with formato placed first in sstFormatos, ahead of earlier entries.
 */
package com.mitaro.obra.data

class AddSstFormatoLambda(private val formato: SstFormato) : (A7Data) -> A7Data{ override fun invoke(data: A7Data) = data.copy(sstFormatos = listOf(formato) + data.sstFormatos) }
