package com.mitaro.obra.data

// Prepends the report and logs a matching activity entry for the current user.
class AddReporteLambda(private val reporte: Reporte) : (A7Data) -> A7Data{ override fun invoke(data: A7Data): A7Data { val nuevos = listOf(reporte) + data.reportes; val acts = listOf(Actividad("ACT-${System.currentTimeMillis()}", "reporte", "Reporte diario subido", Repo.user?.nombre ?: "", Repo.nowIso())) + data.actividad; return data.copy(reportes = nuevos, actividad = acts) } }
