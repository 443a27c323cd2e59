/*
 * Removes the captured document from Repo by its id, with no confirmation step here.
 */
package com.mitaro.obra.ui.screens

import com.mitaro.obra.data.Documento
import com.mitaro.obra.data.Repo

class RemoveDocumentoAction(
    private val doc: Documento
) : () -> Unit {
    override fun invoke() {
        Repo.removeDocumento(doc.id)
    }
}
