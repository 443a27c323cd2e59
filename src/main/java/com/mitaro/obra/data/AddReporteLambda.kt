package com.mitaro.obra.data

// Prepends the report and logs a matching activity entry for the current user.
class AddReporteLambda(private val reporte: Reporte) : (A7Data) -> A7Data{ override fun invoke(it: A7Data): A7Data { val nuevos = listOf(reporte) + it.reportes; val acts = listOf(Actividad("ACT-${System.currentTimeMillis()}", "reporte", "Reporte diario subido", Repo.user?.nombre ?: "", Repo.nowIso())) + it.actividad; return it.copy(reportes = nuevos, actividad = acts) } }
