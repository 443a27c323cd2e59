/*
 * Keeps the whole app state as one immutable A7Data held in Compose state, loads it from a JSON
 * file in filesDir at init, and rewrites that file after every local change made through update.
 * Local mutations replace data through update and then hand the changed records, encoded as JSON,
 * to the onLocalChange and onLocalDelete hooks. applyRemote and removeRemote take records coming
 * the other way and change data without calling those hooks or writing the file. Session state
 * (user, activeObraId) decides which obras are visible. init must run first: before it, persist
 * writes nothing and the Excel and file-name helpers return empty or null.
 */
package com.mitaro.obra.data

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.mitaro.obra.nav.Navigator
import com.mitaro.obra.ui.hoy
import com.mitaro.obra.ui.screens.TicketActualizarEstado
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import org.dhatim.fastexcel.reader.ReadableWorkbook

// Monolito observable ===============================

object Repo {
    /**
     * One shared Json instance serves the file, the sync hooks and applyRemote, so records encode
     * and decode with the same settings everywhere.
     */
    private val json = Json { repoJsonConfig(this) }
    /**
     * Null until init runs; persist is a no-op while it stays null.
     */
    private var file: File? = null
    /**
     * Compose state, so replacing it recomposes every reader; the private setter means changes go
     * through update, applyRemote, removeRemote or init.
     */
    var data by mutableStateOf(A7Data()); private set
    /**
     * The logged-in user; null means no session, and obrasVisibles then returns every obra.
     */
    var user by mutableStateOf<Usuario?>(null)
    /**
     * Id of the obra the session works on; it is cleared whenever that obra is removed, locally or
     * remotely.
     */
    var activeObraId by mutableStateOf<String?>(null)
    // El shell entrega aquí su Navigator (menú de cuenta).
    var navigator: Navigator? = null

    // Contexto de la app, para leer los archivos elegidos (Excel de cortes).
    private var appCtx: Context? = null

    /**
     * Keeps the application context rather than the one passed in, so an Activity is not held by
     * the singleton.
     */
    fun init(ctx: Context) {
        appCtx = ctx.applicationContext
        file = File(ctx.filesDir, "a7data.json")
        val f = file
        if (f != null && f.exists()) {
            // Any failure while reading or decoding the file falls into the catch below, so a
            // broken or incompatible file never stops start-up.
            try { data = json.decodeFromString(A7Data.serializer(), f.readText()) }
            // Un archivo ilegible se guarda aparte (a7data.json.bak) antes de volver a la semilla.
            catch (e: Throwable) { f.copyTo(File(f.path + ".bak"), overwrite = true); data = Seed.data(); persist() }
        } else { data = Seed.data(); persist() }
    }

    /**
     * Writes the whole A7Data as one JSON document each time; any write or encoding error is
     * swallowed, so the file can lag behind memory without the caller knowing.
     */
    private fun persist() { try { file?.writeText(json.encodeToString(A7Data.serializer(), data)) } catch (_: Throwable) {} }

    /**
     * The order is fixed: compute the new value from the current one, publish it to observers,
     * then write the file. It calls no sync hook; callers push afterwards.
     */
    fun update(block: (A7Data) -> A7Data) { data = block(data); persist() }

    /**
     * Only replaces memory and file with the seed; no onLocalDelete calls are made for the
     * discarded records.
     */
    fun reset() { data = Seed.data(); persist() }

    /**
     * Null when nobody is logged in.
     */
    val role: String? get() = user?.rol

    /**
     * Prefers an active user with that role, falls back to any user with it, and leaves user null
     * if none exists. For other roles activeObraId keeps whatever value it had.
     */
    fun loginRole(rol: String) {
        user = data.usuarios.firstOrNull { it.rol == rol && it.activo } ?: data.usuarios.firstOrNull { it.rol == rol }
        // residente/siso operan sobre su primera obra visible
        if (rol == "residente" || rol == "siso") activeObraId = obrasVisibles().firstOrNull()?.id
    }

    // La obra activa es de la sesión: quien entre después empieza sin ella.
    fun logout() { user = null; activeObraId = null }

    /**
     * Filters on the current user's role: cliente matches obras whose clienteId is the user's id
     * or whose id is the user's clienteId; siso and residente only see ids listed in
     * obrasAsignadas; any other role sees everything.
     */
    fun obrasVisibles(): List<Obra> {
        val u = user ?: return data.obras
        return when (u.rol) {
            "cliente" -> data.obras.filter { it.clienteId == u.id || it.id == u.clienteId }
            "siso", "residente" -> data.obras.filter { u.obrasAsignadas.contains(it.id) }
            else -> data.obras
        }
    }

    /**
     * Linear lookup returning the first match; a null id finds nothing.
     */
    fun obra(id: String?): Obra? = data.obras.firstOrNull { it.id == id }
    fun usuario(id: String?): Usuario? = data.usuarios.firstOrNull { it.id == id }
    fun activeObra(): Obra? = obra(activeObraId)

    // --- Capa de sync. Hooks: Repo emite los registros en JSON; Repo no toca la red.
    var onLocalChange: ((collection: String, recordJson: String) -> Unit)? = null
    /**
     * Receives the collection name and record id for local deletions; no calls are made while it
     * is null.
     */
    var onLocalDelete: ((collection: String, recordId: String) -> Unit)? = null
    /**
     * Encoding and hook failures are both swallowed, so a sync problem never undoes or blocks a
     * local change that update has already saved.
     */
    private fun <T> push(coll: String, ser: KSerializer<T>, rec: T) {
        try { onLocalChange?.invoke(coll, json.encodeToString(ser, rec)) }
        catch (e: Throwable) {}
    }
    /** Upsert por id en memoria. Inserta al inicio si es nuevo. */
    private fun <T> mergeList(list: List<T>, item: T, id: (T) -> String, key: String): List<T> {
        // Example: for [A, B, C] and an item with B's key, the result is [A, B', C] with the
        // position kept; for a new key D it is [D, A, B, C].
        val i = list.indexOfFirst { id(it) == key }
        return if (i < 0) listOf(item) + list else list.toMutableList().also { it[i] = item }
    }

    // --- Mutaciones ----------------------------------------------------------------------

    fun addReporte(r: Reporte) { update(AddReporteLambda(r)); push("reportesDiarios", Reporte.serializer(), r) }
    /**
     * Each add* applies its change through update first and then pushes the record exactly as
     * passed in, so the file is written before the hook sees it.
     */
    fun addDocumento(d: Documento) { update(AddDocumentoLambda(d)); push("documentos", Documento.serializer(), d) }
    /**
     * Deletion is signalled by id only, through onLocalDelete, after the list no longer holds the
     * document.
     */
    fun removeDocumento(id: String) { update { it.removeDocumentoBlock(id) }; try { onLocalDelete?.invoke("documentos", id) } catch (e: Throwable) {} }
    fun addOrden(o: OrdenCompra) { update(AddOrdenLambda(o)); push("ordenesCompra", OrdenCompra.serializer(), o) }
    /**
     * The state setters push the record read back after update, so the hook gets the new estado;
     * if no record has that id, nothing is pushed.
     */
    fun setOrdenEstado(id: String, estado: String) { update(SetOrdenEstadoMap(id, estado))
        data.ordenes.firstOrNull { it.id == id }?.let { push("ordenesCompra", OrdenCompra.serializer(), it) } }
    fun addVisita(v: Visita) { update(AddVisitaLambda(v)); push("visitas", Visita.serializer(), v) }
    fun addSstReporte(s: SstReporte) { update(AddSstReporteLambda(s)); push("sstReportes", SstReporte.serializer(), s) }
    fun addSstFormato(s: SstFormato) { update(AddSstFormatoLambda(s)); push("sstFormatos", SstFormato.serializer(), s) }
    fun addRiesgo(r: Riesgo) { update(AddRiesgoLambda(r)); push("riesgos", Riesgo.serializer(), r) }
    fun setRiesgoEstado(id: String, estado: String) { update(SetRiesgoEstadoMap(id, estado))
        data.riesgos.firstOrNull { it.id == id }?.let { push("riesgos", Riesgo.serializer(), it) } }
    fun addCotizacion(c: Cotizacion) { update(AddCotizacionLambda(c)); push("cotizaciones", Cotizacion.serializer(), c) }
    fun addSolicitud(s: Solicitud) { update(AddSolicitudLambda(s)); push("solicitudesCotizacion", Solicitud.serializer(), s) }
    fun setSolicitudEstado(id: String, estado: String) { update(SetSolicitudEstadoMap(id, estado))
        data.solicitudes.firstOrNull { it.id == id }?.let { push("solicitudesCotizacion", Solicitud.serializer(), it) } }
    fun addTicket(t: Ticket) { update(AddTicketLambda(t)); push("tickets", Ticket.serializer(), t) }
    fun respondTicket(id: String, resp: Respuesta, estado: String) { update(RespondTicketMap(id, resp, estado))
        data.tickets.firstOrNull { it.id == id }?.let { push("tickets", Ticket.serializer(), it) } }
    /**
     * The change itself comes from TicketActualizarEstado; only t.id is used to find the record to
     * push.
     */
    fun setTicketEstado(t: Ticket, estado: String) { update(TicketActualizarEstado(t, estado))
        data.tickets.firstOrNull { it.id == t.id }?.let { push("tickets", Ticket.serializer(), it) } }
    /**
     * Pushes two records: the seguimiento as given, then the cronograma item it points to as it
     * stands after update, if that item exists.
     */
    fun addSeguimiento(s: Seguimiento, nuevoAvance: Int) { update(AddSeguimientoLambda(s, nuevoAvance))
        push("seguimientoCronograma", Seguimiento.serializer(), s)
        data.cronograma.firstOrNull { it.id == s.cronogramaId }?.let { push("cronograma", CronogramaItem.serializer(), it) } }
    fun addInforme(inf: Informe) { update(AddInformeLambda(inf)); push("informes", Informe.serializer(), inf) }
    fun addInventario(i: InventarioItem) { update(AddInventarioLambda(i)); push("inventario", InventarioItem.serializer(), i) }
    /**
     * Unlike the set* methods, this pushes the argument itself rather than reading it back from
     * data.
     */
    fun updateInventario(i: InventarioItem) { update(UpdateInventarioMap(i)); push("inventario", InventarioItem.serializer(), i) }
    /**
     * Also pushes the inventory item named by inventarioId, read after update, so any change the
     * traslado made to that item reaches sync.
     */
    fun addTraslado(t: Traslado) { update(AddTrasladoLambda(t)); push("traslados", Traslado.serializer(), t)
        data.inventario.firstOrNull { it.id == t.inventarioId }?.let { push("inventario", InventarioItem.serializer(), it) } }
    fun addCajaMenor(g: CajaMenorGasto) { update(AddCajaMenorLambda(g)); push("cajaMenor", CajaMenorGasto.serializer(), g) }
    fun addContable(c: ContableDoc) { update(AddContableLambda(c)); push("contable", ContableDoc.serializer(), c) }
    /**
     * Overload for a ready-made Obra; the form-based overload below ends up calling it.
     */
    fun addObra(o: Obra) { update(AddObraLambda(o)); push("obras", Obra.serializer(), o) }
    // Arma la obra del formulario; el código es el número de obras más 20 ("A7-2026-25" con 5
    // obras), la entrega vacía toma el inicio y un valor vacío queda en 0. Cada archivo elegido
    // queda como Documento "cargado" y cada corte facturado como un "factura_corte".
    fun addObra(form: TemplateObra, docs: Map<String, NewFile>, facturas: List<CorteFactura>?, cortesFile: NewFile?): Obra {
        // Example: "Excavación\n  \n Muros " gives ["Excavación", "Muros"]; blank lines are
        // dropped and each entry is trimmed.
        val acts = form.actividades.split("\n").map { it.trim() }.filter { it.isNotBlank() }
        // The id comes from the clock, and valorContrato parses only plain digits: "1.000" or
        // "1,000" also become 0.
        val obra = Obra(
                id = "OBR-" + System.currentTimeMillis(),
                nombre = form.nombre,
                codigo = "A7-2026-" + (data.obras.size + 20),
                tipo = form.categoria,
                contratante = form.contratante,
                ubicacion = form.ubicacion,
                estado = "planeada",
                avanceFisico = 0,
                fechaInicio = form.fechaInicio,
                fechaEntrega = form.fechaFin.ifBlank { form.fechaInicio },
                valorContrato = form.valorContrato.toLongOrNull() ?: 0L,
                objeto = form.objeto,
                actividades = acts
            )
        // The obra is saved and pushed before its documents, so sync receives the obra ahead of
        // records that refer to it.
        addObra(obra)
        // Taken once so every document created here carries the same date.
        val hoy = hoy()
        // Ids join the current time with the map key; keys in a Map are unique, so two documents
        // made in the same millisecond still differ.
        docs.forEach { (tipo, f) -> addDocumento(Documento("DOC-${System.currentTimeMillis()}-$tipo", obra.id, tipo, f.name, "cargado", hoy, f.name)) }
        // A null facturas list adds nothing; every factura document names the same cortesFile, or
        // null when none was chosen.
        facturas?.forEach { c -> addDocumento(Documento("DOC-${System.currentTimeMillis()}-corte${c.corte}", obra.id, "factura_corte",
            "Factura corte ${c.corte}", "cargado", hoy, cortesFile?.name, monto = c.monto, corte = c.corte, porcentaje = c.porcentaje)) }
        return obra
    }

    // Primera hoja del .xlsx: desde filaInicioAvance, A = corte y B = % de avance; desde
    // filaInicioFactura, A = corte y B = valor facturado; cada bloque termina en la primera fila
    // vacía (o sin número en A, como un encabezado). Las filas se numeran como las muestra la
    // hoja (la primera es 1).
    fun clasificarCortesDesdeExcel(uri: Uri, filaInicioAvance: Int, filaInicioFactura: Int): List<CorteFactura> {
        // Reads the first sheet fully into a map keyed by row number; with no context or no stream
        // the result is an empty list, while errors from the workbook reader reach the caller.
        val filas = appCtx?.contentResolver?.openInputStream(uri)?.use { input ->
            ReadableWorkbook(input).use { wb -> wb.firstSheet.read().associateBy { it.rowNum } }
        } ?: return emptyList()
        // Columns are zero-based (0 = A, 1 = B); a missing row, missing cell or text that does not
        // parse as a number gives null.
        fun num(fila: Int, col: Int) = filas[fila]?.getOptionalCell(col)?.orElse(null)?.text?.toDoubleOrNull()
        // Walks rows upward from desde and stops at the first row whose column A has no number; a
        // missing B value counts as 0.0.
        fun bloque(desde: Int) = generateSequence(desde) { it + 1 }.takeWhile { num(it, 0) != null }
            .map { num(it, 0)!!.toInt() to (num(it, 1) ?: 0.0) }.toList()
        // Keyed by corte; if a corte repeats, toMap keeps the last row's value.
        val avance = bloque(filaInicioAvance).toMap()
        // Example: avance rows (1, 35.5) and (2, 60), factura rows (1, 1000000) and (3, 500) give
        // [CorteFactura(1, 35, 1000000), CorteFactura(3, 0, 500)]; percentages and values are
        // truncated, and a corte without avance gets 0.
        return bloque(filaInicioFactura).map { (corte, valor) -> CorteFactura(corte, avance[corte]?.toInt() ?: 0, valor.toLong()) }
    }

    // Nombre de un archivo elegido (OpenableColumns.DISPLAY_NAME), null si el sistema no lo da.
    fun nombreVisible(uri: Uri): String? = runCatching {
        // Returns null when there is no context, no cursor or no first row; runCatching turns any
        // query error into null as well.
        appCtx?.contentResolver?.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { c -> if (c.moveToFirst()) c.getString(0) else null }
    }.getOrNull()

    /**
     * Pushes the item as given, like the other add* methods.
     */
    fun addCronogramaItem(c: CronogramaItem) { update(AddCronogramaItemLambda(c)); push("cronograma", CronogramaItem.serializer(), c) }
    // Elimina el proyecto y TODA su información relacionada, y avisa cada borrado por onLocalDelete.
    fun removeObra(id: String) {
        // Captured before update so the ids to announce come from the state as it was before the
        // removal.
        val d0 = data
        // Pairs of collection name and record id, in the order they will be sent to onLocalDelete.
        val del = ArrayList<Pair<String, String>>()
        d0.documentos.filter { it.obraId == id }.forEach { del += "documentos" to it.id }
        d0.cronograma.filter { it.obraId == id }.forEach { del += "cronograma" to it.id }
        d0.seguimientos.filter { it.obraId == id }.forEach { del += "seguimientoCronograma" to it.id }
        d0.reportes.filter { it.obraId == id }.forEach { del += "reportesDiarios" to it.id }
        d0.ordenes.filter { it.obraId == id }.forEach { del += "ordenesCompra" to it.id }
        d0.visitas.filter { it.obraId == id }.forEach { del += "visitas" to it.id }
        d0.sstReportes.filter { it.obraId == id }.forEach { del += "sstReportes" to it.id }
        d0.sstFormatos.filter { it.obraId == id }.forEach { del += "sstFormatos" to it.id }
        d0.riesgos.filter { it.obraId == id }.forEach { del += "riesgos" to it.id }
        d0.informes.filter { it.obraId == id }.forEach { del += "informes" to it.id }
        // Arrastra también el stock propio del proyecto.
        d0.inventario.filter { it.obraId == id }.forEach { del += "inventario" to it.id }
        d0.cajaMenor.filter { it.obraId == id }.forEach { del += "cajaMenor" to it.id }
        d0.contable.filter { it.obraId == id }.forEach { del += "contable" to it.id }
        // Traslados con origen o destino en el proyecto.
        d0.traslados.filter { it.obraOrigenId == id || it.obraDestinoId == id }
            .forEach { del += "traslados" to it.id }
        // The obra itself is appended last, after all its related records.
        del += "obras" to id
        // The list is built first because after this line the related records may no longer be in
        // data.
        update(RemoveObraFilter(id))
        // Clears the session's obra so screens do not point at a removed id.
        if (activeObraId == id) activeObraId = null
        // Each hook call has its own try, so one failing delete does not stop the remaining ones.
        del.forEach { (c, r) -> try { onLocalDelete?.invoke(c, r) } catch (e: Throwable) {} }
    }
    /**
     * Adds the user and pushes it to the usuarios collection.
     */
    fun addUsuario(u: Usuario) { update(AddUsuarioLambda(u)); push("usuarios", Usuario.serializer(), u) }
    /**
     * Pushes the argument as given, like updateInventario.
     */
    fun updateUsuario(u: Usuario) { update(UpdateUsuarioMap(u)); push("usuarios", Usuario.serializer(), u) }
    /**
     * The default fecha is taken at call time from nowIso.
     */
    fun avanzarOC(id: String, etapa: String, por: String, fecha: String = nowIso()) {
        // Stores the stage as the order's estado and appends it to historial, then pushes the
        // order read back after update.
        update { it.avanzarOCBlock(id, etapa, fecha, por) }
        data.ordenes.firstOrNull { it.id == id }?.let { push("ordenesCompra", OrdenCompra.serializer(), it) } }

    /**
     * Notification changes are saved but never pushed to sync.
     */
    fun marcarNotifLeidas() { update { it.marcarNotifLeidasBlock } }
    fun marcarNotifLeida(id: String) { update { it.marcarNotifLeidaBlock(id) } }

    // --- Apply remoto. mergeList: upsert por id. -------------------------
    fun applyRemote(coll: String, rec: JsonObject) {
        // An unknown collection name matches no branch and changes nothing; a record that fails to
        // decode is dropped silently. Data is replaced directly, so no file write and no sync hook
        // follow; the file catches up at the next persist.
        try { when (coll) {
            "tickets" -> { val x = json.decodeFromJsonElement(Ticket.serializer(), rec); data = data.copy(tickets = mergeList(data.tickets, x, { it.id }, x.id)) }
            "sstReportes" -> { val x = json.decodeFromJsonElement(SstReporte.serializer(), rec); data = data.copy(sstReportes = mergeList(data.sstReportes, x, { it.id }, x.id)) }
            "reportesDiarios" -> { val x = json.decodeFromJsonElement(Reporte.serializer(), rec); data = data.copy(reportes = mergeList(data.reportes, x, { it.id }, x.id)) }
            "seguimientoCronograma" -> { val x = json.decodeFromJsonElement(Seguimiento.serializer(), rec); data = data.copy(seguimientos = mergeList(data.seguimientos, x, { it.id }, x.id)) }
            "documentos" -> { val x = json.decodeFromJsonElement(Documento.serializer(), rec); data = data.copy(documentos = mergeList(data.documentos, x, { it.id }, x.id)) }
            "contable" -> { val x = json.decodeFromJsonElement(ContableDoc.serializer(), rec); data = data.copy(contable = mergeList(data.contable, x, { it.id }, x.id)) }
            "sstFormatos" -> { val x = json.decodeFromJsonElement(SstFormato.serializer(), rec); data = data.copy(sstFormatos = mergeList(data.sstFormatos, x, { it.id }, x.id)) }
            "obras" -> { val x = json.decodeFromJsonElement(Obra.serializer(), rec); data = data.copy(obras = mergeList(data.obras, x, { it.id }, x.id)) }
            "cronograma" -> { val x = json.decodeFromJsonElement(CronogramaItem.serializer(), rec); data = data.copy(cronograma = mergeList(data.cronograma, x, { it.id }, x.id)) }
            "usuarios" -> { val x = json.decodeFromJsonElement(Usuario.serializer(), rec); data = data.copy(usuarios = mergeList(data.usuarios, x, { it.id }, x.id)) }
            "informes" -> { val x = json.decodeFromJsonElement(Informe.serializer(), rec); data = data.copy(informes = mergeList(data.informes, x, { it.id }, x.id)) }
            "actividad" -> { val x = json.decodeFromJsonElement(Actividad.serializer(), rec); data = data.copy(actividad = mergeList(data.actividad, x, { it.id }, x.id)) }
            "solicitudesCotizacion" -> { val x = json.decodeFromJsonElement(Solicitud.serializer(), rec); data = data.copy(solicitudes = mergeList(data.solicitudes, x, { it.id }, x.id)) }
            "notificaciones" -> { val x = json.decodeFromJsonElement(Notificacion.serializer(), rec); data = data.copy(notificaciones = mergeList(data.notificaciones, x, { it.id }, x.id)) }
            "visitas" -> { val x = json.decodeFromJsonElement(Visita.serializer(), rec); data = data.copy(visitas = mergeList(data.visitas, x, { it.id }, x.id)) }
            "cajaMenor" -> { val x = json.decodeFromJsonElement(CajaMenorGasto.serializer(), rec); data = data.copy(cajaMenor = mergeList(data.cajaMenor, x, { it.id }, x.id)) }
            "cotizaciones" -> { val x = json.decodeFromJsonElement(Cotizacion.serializer(), rec); data = data.copy(cotizaciones = mergeList(data.cotizaciones, x, { it.id }, x.id)) }
            "traslados" -> { val x = json.decodeFromJsonElement(Traslado.serializer(), rec); data = data.copy(traslados = mergeList(data.traslados, x, { it.id }, x.id)) }
            "riesgos" -> { val x = json.decodeFromJsonElement(Riesgo.serializer(), rec); data = data.copy(riesgos = mergeList(data.riesgos, x, { it.id }, x.id)) }
            "ordenesCompra" -> { val x = json.decodeFromJsonElement(OrdenCompra.serializer(), rec); data = data.copy(ordenes = mergeList(data.ordenes, x, { it.id }, x.id)) }
            "inventario" -> { val x = json.decodeFromJsonElement(InventarioItem.serializer(), rec); data = data.copy(inventario = mergeList(data.inventario, x, { it.id }, x.id)) }
        } } catch (_: Throwable) {}
    }

    // --- Borrado remoto. Quita por id de la colección. ---------
    fun removeRemote(coll: String, id: String) {
        // Unknown names keep data as it is; like applyRemote, this neither writes the file nor
        // calls onLocalDelete.
        data = when (coll) {
            "tickets" -> data.copy(tickets = data.tickets.filterNot { it.id == id })
            "sstReportes" -> data.copy(sstReportes = data.sstReportes.filterNot { it.id == id })
            "reportesDiarios" -> data.copy(reportes = data.reportes.filterNot { it.id == id })
            "seguimientoCronograma" -> data.copy(seguimientos = data.seguimientos.filterNot { it.id == id })
            "documentos" -> data.copy(documentos = data.documentos.filterNot { it.id == id })
            "contable" -> data.copy(contable = data.contable.filterNot { it.id == id })
            "sstFormatos" -> data.copy(sstFormatos = data.sstFormatos.filterNot { it.id == id })
            "obras" -> data.copy(obras = data.obras.filterNot { it.id == id })
            "cronograma" -> data.copy(cronograma = data.cronograma.filterNot { it.id == id })
            "usuarios" -> data.copy(usuarios = data.usuarios.filterNot { it.id == id })
            "informes" -> data.copy(informes = data.informes.filterNot { it.id == id })
            "solicitudesCotizacion" -> data.copy(solicitudes = data.solicitudes.filterNot { it.id == id })
            "visitas" -> data.copy(visitas = data.visitas.filterNot { it.id == id })
            "cajaMenor" -> data.copy(cajaMenor = data.cajaMenor.filterNot { it.id == id })
            "cotizaciones" -> data.copy(cotizaciones = data.cotizaciones.filterNot { it.id == id })
            "traslados" -> data.copy(traslados = data.traslados.filterNot { it.id == id })
            "riesgos" -> data.copy(riesgos = data.riesgos.filterNot { it.id == id })
            "ordenesCompra" -> data.copy(ordenes = data.ordenes.filterNot { it.id == id })
            "inventario" -> data.copy(inventario = data.inventario.filterNot { it.id == id })
            else -> data
        }
        // Mirrors removeObra, but related records of that obra are left for their own remote
        // deletions.
        if (coll == "obras" && activeObraId == id) activeObraId = null
    }

    // --- Apoyo Sync: persistencia forzada, volcado de datos e ID ----------------
    // persist() es privado; esto lo expone.
    fun persistNow() = persist()

    // data.*, cada lista → (coll, json).
    fun snapshotForPush(): List<Pair<String, String>> {
        // Builds a full list of (collection, JSON) pairs from the current data, usable to send
        // every stored record at once.
        val s = ArrayList<Pair<String, String>>()
        // Obras come first so later records that carry an obraId follow the obra they refer to.
        data.obras.forEach { s += "obras" to json.encodeToString(Obra.serializer(), it) }
        data.documentos.forEach { s += "documentos" to json.encodeToString(Documento.serializer(), it) }
        data.cronograma.forEach { s += "cronograma" to json.encodeToString(CronogramaItem.serializer(), it) }
        data.seguimientos.forEach { s += "seguimientoCronograma" to json.encodeToString(Seguimiento.serializer(), it) }
        data.reportes.forEach { s += "reportesDiarios" to json.encodeToString(Reporte.serializer(), it) }
        data.ordenes.forEach { s += "ordenesCompra" to json.encodeToString(OrdenCompra.serializer(), it) }
        data.visitas.forEach { s += "visitas" to json.encodeToString(Visita.serializer(), it) }
        data.sstReportes.forEach { s += "sstReportes" to json.encodeToString(SstReporte.serializer(), it) }
        data.sstFormatos.forEach { s += "sstFormatos" to json.encodeToString(SstFormato.serializer(), it) }
        data.riesgos.forEach { s += "riesgos" to json.encodeToString(Riesgo.serializer(), it) }
        data.cotizaciones.forEach { s += "cotizaciones" to json.encodeToString(Cotizacion.serializer(), it) }
        data.solicitudes.forEach { s += "solicitudesCotizacion" to json.encodeToString(Solicitud.serializer(), it) }
        data.tickets.forEach { s += "tickets" to json.encodeToString(Ticket.serializer(), it) }
        data.informes.forEach { s += "informes" to json.encodeToString(Informe.serializer(), it) }
        data.inventario.forEach { s += "inventario" to json.encodeToString(InventarioItem.serializer(), it) }
        data.traslados.forEach { s += "traslados" to json.encodeToString(Traslado.serializer(), it) }
        data.cajaMenor.forEach { s += "cajaMenor" to json.encodeToString(CajaMenorGasto.serializer(), it) }
        data.contable.forEach { s += "contable" to json.encodeToString(ContableDoc.serializer(), it) }
        return s
    }

    // next id "PREFIX-NNN": uno más que el mayor en uso, aunque se hayan borrado registros
    fun nextId(prefix: String, usados: List<String>): String =
        "$prefix-" + ((usados.mapNotNull { it.substringAfter("$prefix-", "").toIntOrNull() }.maxOrNull() ?: 0) + 1).toString().padStart(3, '0')

    /**
     * Filters by id; an unknown id leaves the list unchanged.
     */
    private fun A7Data.removeDocumentoBlock(id: String) = copy(documentos = documentos.filterNot { it.id == id })
    /**
     * Only the order with that id changes; its historial grows by one EtapaOC per call, even when
     * the stage repeats.
     */
    private fun A7Data.avanzarOCBlock(id: String, etapa: String, fecha: String, por: String) = copy(ordenes = ordenes.map { o ->
        if (o.id == id) o.copy(estado = etapa, historial = o.historial + EtapaOC(etapa, fecha, por)) else o })
    /**
     * Marks every notification as read, whether or not it already was.
     */
    private val A7Data.marcarNotifLeidasBlock get() = copy(notificaciones = notificaciones.map { it.copy(leido = true) })
    /**
     * Marks only the matching notification; an unknown id changes nothing.
     */
    private fun A7Data.marcarNotifLeidaBlock(id: String) = copy(notificaciones = notificaciones.map { if (it.id == id) it.copy(leido = true) else it })

    /**
     * Local device time to the second, with no zone offset; Locale.US keeps the digits and
     * separators fixed whatever the device language.
     */
    internal fun nowIso(): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(Date())
}
