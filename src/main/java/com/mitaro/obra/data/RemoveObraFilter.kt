/*
 * Deletes one obra from an A7Data snapshot together with every record that points at it, returning
 * a fresh copy.
 */
package com.mitaro.obra.data

internal class RemoveObraFilter(private val id: String) : (A7Data) -> A7Data {
    /**
     * Child lists drop entries whose obraId matches; traslados drop when either end matches, so
     * transfers touching the obra vanish. Fields left out of copy, like tickets and usuarios, stay
     * as they were.
     */
    override fun invoke(x: A7Data): A7Data = x.copy(
        obras = x.obras.filterNot { it.id == id },
        documentos = x.documentos.filterNot { it.obraId == id },
        cronograma = x.cronograma.filterNot { it.obraId == id },
        seguimientos = x.seguimientos.filterNot { it.obraId == id },
        reportes = x.reportes.filterNot { it.obraId == id },
        ordenes = x.ordenes.filterNot { it.obraId == id },
        visitas = x.visitas.filterNot { it.obraId == id },
        sstReportes = x.sstReportes.filterNot { it.obraId == id },
        sstFormatos = x.sstFormatos.filterNot { it.obraId == id },
        riesgos = x.riesgos.filterNot { it.obraId == id },
        informes = x.informes.filterNot { it.obraId == id },
        inventario = x.inventario.filterNot { it.obraId == id },
        cajaMenor = x.cajaMenor.filterNot { it.obraId == id },
        contable = x.contable.filterNot { it.obraId == id },
        traslados = x.traslados.filterNot { it.obraOrigenId == id || it.obraDestinoId == id },
    )
}
