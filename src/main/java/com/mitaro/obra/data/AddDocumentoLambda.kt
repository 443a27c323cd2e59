/*
 * Copies A7Data with documento placed first in documentos, ahead of earlier entries.
 */
package com.mitaro.obra.data

class AddDocumentoLambda(private val documento: Documento) : (A7Data) -> A7Data{ override fun invoke(data: A7Data) = data.copy(documentos = listOf(documento) + data.documentos) }
