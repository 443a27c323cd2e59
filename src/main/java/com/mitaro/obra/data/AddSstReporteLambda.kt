package com.mitaro.obra.data

/**
 * Newest SST report goes first. No duplicate-id check is made.
 */
class AddSstReporteLambda(private val reporte: SstReporte) : (A7Data) -> A7Data{ override fun invoke(it: A7Data) = it.copy(sstReportes = listOf(reporte) + it.sstReportes) }
