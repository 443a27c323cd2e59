/*
 * Groups twenty-one lists, one per record type, into a single serializable value, so the whole
 * data set can be encoded or decoded as one object.
 */
package com.mitaro.obra.data

import kotlinx.serialization.Serializable

/**
 * Every property defaults to an empty list, so A7Data() is an empty data set and decoding accepts
 * input that leaves out any key. With default Json settings, properties still equal to their
 * defaults are not written when encoding.
 */
@Serializable
data class A7Data(
    val usuarios: List<Usuario> = emptyList(),
    val obras: List<Obra> = emptyList(),
    val documentos: List<Documento> = emptyList(),
    val cronograma: List<CronogramaItem> = emptyList(),
    val seguimientos: List<Seguimiento> = emptyList(),
    val reportes: List<Reporte> = emptyList(),
    val ordenes: List<OrdenCompra> = emptyList(),
    val visitas: List<Visita> = emptyList(),
    val sstReportes: List<SstReporte> = emptyList(),
    val sstFormatos: List<SstFormato> = emptyList(),
    val riesgos: List<Riesgo> = emptyList(),
    val cotizaciones: List<Cotizacion> = emptyList(),
    val solicitudes: List<Solicitud> = emptyList(),
    val tickets: List<Ticket> = emptyList(),
    val notificaciones: List<Notificacion> = emptyList(),
    val actividad: List<Actividad> = emptyList(),
    val informes: List<Informe> = emptyList(),
    val inventario: List<InventarioItem> = emptyList(),
    val traslados: List<Traslado> = emptyList(),
    val cajaMenor: List<CajaMenorGasto> = emptyList(),
    val contable: List<ContableDoc> = emptyList()
)
