/*
 * Copies A7Data with reporte placed first in sstReportes, before existing ones.
 */
package com.mitaro.obra.data

class AddSstReporteLambda(private val reporte: SstReporte) : (A7Data) -> A7Data{ override fun invoke(data: A7Data) = data.copy(sstReportes = listOf(reporte) + data.sstReportes) }
