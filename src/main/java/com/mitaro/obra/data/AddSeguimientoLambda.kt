package com.mitaro.obra.data

// Prepends the follow-up and updates progress and state of the linked schedule item.
class AddSeguimientoLambda(private val seguimiento: Seguimiento, private val nuevoAvance: Int) : (A7Data) -> A7Data{ override fun invoke(d: A7Data): A7Data { val seguimientos = listOf(seguimiento) + d.seguimientos; val cron = d.cronograma.map { c -> if (c.id != seguimiento.cronogramaId) c else c.copy(avance = nuevoAvance, estado = when { nuevoAvance >= 100 -> "cumplido"; nuevoAvance > 0 -> "en_proceso"; else -> "pendiente" }) }; return d.copy(cronograma = cron, seguimientos = seguimientos) } }
