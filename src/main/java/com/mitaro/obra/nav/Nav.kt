/*
 * Holds the app's fixed module catalogue and the role-based lookups built on it. MODULES is an
 * ordered list, and each entry's roles set decides which roles may use it. modulesFor keeps that
 * list order, so moving an entry also moves it in what a role sees; the group string is only
 * carried along. BOTTOM maps each role to route strings for its bottom tabs, but nothing here
 * checks those strings against MODULES or against the roles sets, and "__mas" matches no route at
 * all. homeFor sends "cliente" to "dashboard-cli" and every other string, unknown roles included,
 * to "dashboard", whose roles set leaves out "cliente"; an unknown role also gets an empty
 * modulesFor list.
 */
package com.mitaro.obra.nav

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalance
import androidx.compose.material.icons.outlined.Apartment
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.ConfirmationNumber
import androidx.compose.material.icons.outlined.Dashboard
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Handyman
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.outlined.ManageAccounts
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material.icons.outlined.Sync
import androidx.compose.material.icons.outlined.Warning

/**
 * Definición de módulos + control de acceso por rol.
 */
val MODULES = listOf(
    // ── Principal y Gestión ──
    Module("dashboard", "Tablero", "Inicio", Icons.Outlined.Dashboard,
        setOf("patron", "director", "residente", "siso"), "Principal"),
    Module("dashboard-cli", "Inicio", "Inicio", Icons.Outlined.Dashboard, setOf("cliente"), "Principal"),
    Module("obras", "Obras", "Obras", Icons.Outlined.Apartment, setOf("patron", "director", "residente"), "Gestión"),
    Module("cronograma", "Cronograma", "Plan", Icons.Outlined.CalendarMonth, setOf("patron", "director", "residente"), "Gestión"),
    // ── Campo ──
    Module("reportes", "Reportes diarios", "Reportes", Icons.Outlined.PhotoCamera, setOf("patron", "director", "residente"), "Campo"),
    Module("informes", "Informes de obra", "Informes", Icons.Outlined.Description, setOf("patron", "director", "residente"), "Campo"),
    Module("ordenes", "Órdenes de compra", "Compras", Icons.Outlined.ShoppingCart, setOf("patron", "director", "residente"), "Campo"),
    Module("visitas", "Visitas a cliente", "Visitas", Icons.Outlined.LocationOn, setOf("patron", "director", "residente"), "Campo"),
    // ── Seguridad ──
    Module("sst", "SST", "SST", Icons.Outlined.Shield, setOf("patron", "siso"), "Seguridad"),
    Module("riesgos", "Reportes de riesgos", "Riesgos", Icons.Outlined.Warning, setOf("patron", "siso"), "Seguridad"),
    // ── Campo / Finanzas ──
    Module("inventario", "Inventario por obra", "Inventario", Icons.Outlined.Handyman, setOf("patron", "director", "residente"), "Campo"),
    Module("cajamenor", "Caja menor", "Caja", Icons.Outlined.Payments, setOf("patron", "director", "residente"), "Campo"),
    Module("contable", "Balance contable", "Balance", Icons.Outlined.AccountBalance, setOf("patron", "director"), "Comercial"),
    // ── Sistema ──
    Module("usuarios", "Usuarios", "Usuarios", Icons.Outlined.ManageAccounts, setOf("patron"), "Sistema"),
    // ── Comercial ──
    Module("cotizaciones", "Cotizaciones", "Cotizar", Icons.Outlined.ReceiptLong, setOf("patron", "director"), "Comercial"),
    Module("tickets", "PQR y tickets", "PQR", Icons.Outlined.ConfirmationNumber, setOf("patron", "director"), "Comercial"),
    // ── Sistema ──
    Module("sincronizacion", "Sincronización", "Sync", Icons.Outlined.Sync, setOf("patron", "director"), "Sistema"),
    // ── Compartido ──
    Module("notificaciones", "Notificaciones", "Alertas", Icons.Outlined.Notifications,
        setOf("patron", "director", "residente", "siso", "cliente"), "Sistema"),
    // ── Portal Cliente ──
    Module("mis-obras", "Mi obra", "Mi obra", Icons.Outlined.Apartment, setOf("cliente"), "Portal"),
    Module("solicitar", "Solicitar cotización", "Cotizar", Icons.Outlined.ReceiptLong, setOf("cliente"), "Portal"),
    Module("pqr", "PQR", "PQR", Icons.Outlined.ChatBubbleOutline, setOf("cliente"), "Portal"),
)

/** Pestañas inferiores por rol. */
val BOTTOM: Map<String, List<String>> = mapOf(
    "patron" to listOf("dashboard", "obras", "cronograma", "tickets", "__mas"),
    "director" to listOf("dashboard", "cronograma", "reportes", "ordenes", "__mas"),
    "residente" to listOf("dashboard", "reportes", "visitas", "ordenes", "__mas"),
    "siso" to listOf("dashboard", "sst", "riesgos", "__mas"),
    "cliente" to listOf("dashboard-cli", "mis-obras", "solicitar", "pqr"),
)

/**
 * Scans MODULES in order and returns the first entry whose route equals the argument exactly, case
 * included, or null if none does. Every route in the list is distinct, so if a duplicate route
 * were added, the earlier entry would hide it. For example, moduleByRoute("sst") returns the SST
 * entry, allowed for "patron" and "siso". moduleByRoute("__mas"), which appears in every BOTTOM
 * list except the "cliente" one, returns null, so callers that resolve tabs must handle it. The
 * lookup ignores roles, so finding a module does not mean the current role may open it.
 */
fun moduleByRoute(route: String) = MODULES.firstOrNull { it.route == route }

/** Módulos a los que un rol puede entrar. */
fun modulesFor(role: String): List<Module> = MODULES.filter { role in it.roles }

/** Rama raíz según el rol. */
fun homeFor(role: String): String = if (role == "cliente") "dashboard-cli" else "dashboard"
