/*
 * Formats values for display in Spanish. Money is grouped with the es-CO locale, whole doubles
 * print without decimals, and ISO date strings become short or long month forms with an optional
 * hour:minute. Other helpers give name initials, today's date, and underscore keys turned into
 * capitalized phrases. Dates are parsed by splitting on "T" and "-" instead of a date parser, so
 * blank input gives "—" and input with fewer than three parts is returned unchanged.
 */
package com.mitaro.obra.ui

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private val CO = Locale("es", "CO")
private val MESES = listOf("ene","feb","mar","abr","may","jun","jul","ago","sep","oct","nov","dic")
private val MESES_LARGO = listOf("enero","febrero","marzo","abril","mayo","junio","julio","agosto","septiembre","octubre","noviembre","diciembre")

fun money(v: Long): String = "$ " + String.format(CO, "%,d", v)
/**
 * Truncates toward zero rather than rounding, so 1234.9 is shown as money(1234).
 */
fun money(v: Double): String = money(v.toLong())

/**
 * 2.0 prints "2" while 2.5 prints "2.5".
 */
fun num(v: Double): String = if (v % 1.0 == 0.0) v.toLong().toString() else v.toString()

/** yyyy-mm-dd → "24 may 2026" */
fun fdate(iso: String?): String {
    if (iso.isNullOrBlank()) return "—"
    val day = iso.substringBefore("T")
    val p = day.split("-")
    if (p.size < 3) return iso
    // The month is clamped so the list index never fails: "13" gives dic and a non-numeric "x"
    // gives ene.
    val m = (p[1].toIntOrNull() ?: 1).coerceIn(1, 12)
    // A day of "07" prints as 7, and a non-numeric day is kept as text.
    return "${p[2].toIntOrNull() ?: p[2]} ${MESES[m - 1]} ${p[0]}"
}

fun fdateLong(iso: String?): String {
    if (iso.isNullOrBlank()) return "—"
    val p = iso.substringBefore("T").split("-")
    if (p.size < 3) return iso
    val m = (p[1].toIntOrNull() ?: 1).coerceIn(1, 12)
    return "${p[2].toIntOrNull() ?: p[2]} de ${MESES_LARGO[m - 1]} de ${p[0]}"
}

/**
 * "ana maria lopez" gives "AM", null gives "?", and an all-blank name gives "".
 */
fun initials(name: String?): String =
    (name ?: "?").split(" ").filter { it.isNotBlank() }.take(2).map { it.first().uppercaseChar() }.joinToString("")

/**
 * Locale.US keeps the digits ASCII, and the date follows the device's default time zone.
 */
fun hoy(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

fun pretty(s: String?): String = (s ?: "").replace("_", " ").replaceFirstChar { it.uppercase() }

/** "24 may 2026 · 14:35" a partir de un ISO timestamp. */
fun ago(iso: String?): String {
    if (iso.isNullOrBlank()) return "—"
    val parts = iso.split("T")
    val day = fdate(parts[0])
    // The first five characters after "T" are taken as hh:mm, so "2026-05-24T14:35:10Z" gives
    // "14:35".
    val hm = parts.getOrNull(1)?.let { if (it.length >= 5) it.substring(0, 5) else "" } ?: ""
    return if (hm.isNotBlank()) "$day · $hm" else day
}
