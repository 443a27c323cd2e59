package com.mitaro.obra.data

/**
 * Prepends, keeping documentos ordered newest first with no duplicate check.
 */
class AddDocumentoLambda(private val documento: Documento) : (A7Data) -> A7Data{ override fun invoke(it: A7Data) = it.copy(documentos = listOf(documento) + it.documentos) }
