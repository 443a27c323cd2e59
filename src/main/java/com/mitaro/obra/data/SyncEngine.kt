/*
 * Keeps a per-filesDir queue of pending PUT and DELETE operations, and pulls portal changes on a
 * single daemon thread. start loads the queue, hooks Repo's change callbacks to encolar and
 * schedules a periodic run. Every local change replaces any pending op for the same record, is
 * saved to disk, and then triggers a send-only pass. sincronizar drains the queue head-first and,
 * when allowed, fetches the changes since the saved cursor. aplicar then runs on the main thread,
 * skips records that still have a pending op, persists Repo and advances the cursor. start swaps
 * the cola field, and every step checks identity against it, so a store that has been replaced
 * neither writes its file nor updates the visible state.
 */
package com.mitaro.obra.data

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.mitaro.obra.R
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put

/**
 * Lado de red de la sincronización con el portal web (HTTP + JSON, ver stubs/PortalStandIn.java):
 * PUT {base}/{coleccion}/{id}, DELETE {base}/{coleccion}/{id} y GET {base}/changes?since=N.
 * Los cambios locales que emite Repo van a una cola guardada en filesDir (sobrevive a un reinicio
 * sin conexión) y salen en un hilo aparte; lo recibido se aplica en el hilo principal.
 */
object SyncEngine {
    /** Un envío pendiente: rec = JSON del registro para "put", null para "del". */
    private class Op(val coll: String, val id: String, val rec: String?)

    /** Estado de un almacén (un filesDir): la cola, el cursor del portal y la última sincronización. */
    private class Cola(val file: File) { val ops = ArrayList<Op>(); var cursor = 0L; var ultima: String? = null }

    /**
     * Seconds between the end of one periodic run and the start of the next
     * (scheduleWithFixedDelay); it is also the delay before the first periodic run.
     */
    private const val PERIODO_S = 60L
    private const val PREF_URL = "sync_base_url"
    /**
     * Own parser for queue files and portal replies; unknown keys in either are ignored.
     */
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * Single daemon thread, so sends and fetches never overlap and ops leave in queue order; the
     * daemon flag keeps the thread from holding the process alive.
     */
    private val worker = Executors.newSingleThreadScheduledExecutor { Thread(it, "sync").apply { isDaemon = true } }
    /**
     * Set once, so repeated start calls do not stack periodic tasks.
     */
    private var periodica = false
    /**
     * Replaced by start; guardar, publicar and aplicar compare by identity with this field and
     * drop work that belongs to a store that is no longer current.
     */
    @Volatile private var cola = Cola(File(""))
    private var main: Handler? = null
    private var prefs: SharedPreferences? = null

    /**
     * Compose state read by the UI; publicar and aplicar write it from the main thread.
     */
    var pendientes by mutableStateOf(0); private set
    var ultimaSync by mutableStateOf<String?>(null); private set
    var ultimoError by mutableStateOf<String?>(null); private set
    private val url = mutableStateOf("")
    /** URL base del portal; al cambiarla queda guardada en las preferencias. */
    var baseUrl: String
        get() = url.value
        set(v) { url.value = v; prefs?.edit()?.putString(PREF_URL, v)?.apply() }

    /** Corre en cada creación de MainActivity: vuelve a leer la cola del filesDir del contexto y engancha a Repo. */
    fun start(ctx: Context) {
        val app = ctx.applicationContext
        main = Handler(app.mainLooper)
        prefs = app.getSharedPreferences("sync", Context.MODE_PRIVATE)
        // A saved URL wins; otherwise the R.string.sync_base_url resource value is used, and it is
        // not saved until baseUrl is set.
        url.value = prefs?.getString(PREF_URL, null) ?: app.getString(R.string.sync_base_url)
        cola = cargar(File(app.filesDir, "sync_cola.json"))
        // Visible state restarts from the loaded file, and any old error is cleared.
        pendientes = cola.ops.size; ultimaSync = cola.ultima; ultimoError = null
        // Local edits flow into the queue from here; each record JSON that Repo hands over must
        // carry an id.
        Repo.onLocalChange = { c, rec -> encolarRegistros(listOf(c to rec)) }
        Repo.onLocalDelete = { c, id -> encolar(listOf(Op(c, id, null))) }
        // The lambda reads cola on each run, so after a later start the periodic task follows the
        // new store.
        if (!periodica) { periodica = true; worker.scheduleWithFixedDelay({ sincronizar(cola) }, PERIODO_S, PERIODO_S, TimeUnit.SECONDS) }
        // One immediate run, so pending ops leave and remote changes arrive without waiting a full
        // period.
        sincronizarAhora()
    }

    /** Envía la cola y trae los cambios del portal. */
    fun sincronizarAhora() { val c = cola; worker.execute { sincronizar(c) } }

    /** Encola cada registro local (Repo.snapshotForPush) y sincroniza. */
    fun subirTodo() { encolarRegistros(Repo.snapshotForPush()) }

    /**
     * Each record's id is read from its JSON "id" field; a record without one throws here, before
     * anything is queued.
     */
    private fun encolarRegistros(recs: List<Pair<String, String>>) =
        encolar(recs.map { (c, rec) -> Op(c, json.parseToJsonElement(rec).jsonObject["id"]!!.jsonPrimitive.content, rec) })

    // Un envío nuevo reemplaza al pendiente del mismo registro (el último estado es el que vale).
    private fun encolar(ops: List<Op>) {
        // Captured once, so the lock, the saved file and the send task all refer to the same store
        // even if start swaps cola meanwhile.
        val c = cola
        synchronized(c) {
            val claves = ops.map { it.coll to it.id }.toSet()
            // Example: queue [put A/1, put B/2] plus a new put A/1 becomes [put B/2, put A/1]; a
            // delete of A/1 would replace the put the same way.
            c.ops.removeAll { (it.coll to it.id) in claves }
            c.ops += ops
            // Saved before any send, so the op survives a restart even while the network is down.
            guardar(c)
            pendientes = c.ops.size
        }
        // Send-only pass; fetching is left to the periodic run and to sincronizarAhora.
        worker.execute { sincronizar(c, traer = false) }
    }

    // Hilo "sync": envía la cola en orden y, vacía, trae los cambios; un fallo deja la cola intacta.
    private fun sincronizar(c: Cola, traer: Boolean = true) {
        try {
            while (true) {
                // Only reading the head is locked; the HTTP call runs unlocked, so encolar is not
                // blocked by the network.
                val op = synchronized(c) { c.ops.firstOrNull() } ?: break
                // URLEncoder writes spaces as "+", and these are replaced by %20 for a path
                // segment: id "a b" gives .../coll/a%20b.
                val ruta = "${baseUrl.trimEnd('/')}/${op.coll}/${URLEncoder.encode(op.id, "UTF-8").replace("+", "%20")}"
                http(if (op.rec != null) "PUT" else "DELETE", ruta, op.rec)
                // Removed by identity, not by key: if encolar replaced this op with a newer one
                // for the same record while it was in flight, the newer op stays and is sent next.
                synchronized(c) { c.ops.removeAll { it === op }; guardar(c) }
                // Updates the count and keeps whatever error is currently shown.
                publicar(c, ultimoError)
            }
            // The send-only pass succeeded, so the error is cleared and the pass stops.
            if (!traer) return publicar(c, null)
            val desde = synchronized(c) { c.cursor }
            // The since value is the cursor saved after the last applied batch, or 0 on a fresh
            // store.
            val resp = json.parseToJsonElement(http("GET", "${baseUrl.trimEnd('/')}/changes?since=$desde", null)).jsonObject
            // Applied on the main thread, and only if this store is still the current one.
            main?.post { if (c === cola) aplicar(c, resp) }
        } catch (e: Exception) {
            // Any failure (timeout, non-2xx status, bad JSON) ends the pass; the unsent op stays
            // at the head and is retried on the next run.
            publicar(c, e.message ?: e.javaClass.simpleName)
        }
    }

    // Hilo principal: aplica lo recibido salvo los registros con un envío local aún pendiente.
    private fun aplicar(c: Cola, resp: JsonObject) {
        // Remote changes for records with a pending local op are skipped, so the local state that
        // has not been sent yet is not overwritten.
        val locales = synchronized(c) { c.ops.map { it.coll to it.id }.toSet() }
        // A reply without "changes" applies nothing but still saves the cursor.
        for (ch in resp["changes"]?.jsonArray ?: JsonArray(emptyList())) {
            val o = ch.jsonObject
            val coll = o["coll"]!!.jsonPrimitive.content
            val id = o["id"]!!.jsonPrimitive.content
            if ((coll to id) in locales) continue
            // deleted true removes the record; any other entry needs a rec object.
            if (o["deleted"]?.jsonPrimitive?.booleanOrNull == true) Repo.removeRemote(coll, id)
            else Repo.applyRemote(coll, o["rec"]!!.jsonObject)
        }
        // Repo is saved before the cursor: if the process dies between the two steps, the same
        // changes are fetched again instead of being lost.
        Repo.persistNow()
        // The reply's cursor becomes the since value of the next GET.
        synchronized(c) { c.cursor = resp["cursor"]!!.jsonPrimitive.long; c.ultima = Repo.nowIso(); guardar(c) }
        ultimaSync = c.ultima
        ultimoError = null
    }

    // Lleva al hilo principal el estado visible (pendientes, última sincronización, error).
    private fun publicar(c: Cola, error: String?) {
        // Posted so that Compose state changes on the main thread; a store replaced meanwhile does
        // not touch the visible state.
        main?.post { if (c === cola) { pendientes = c.ops.size; ultimaSync = c.ultima; ultimoError = error } }
    }

    /**
     * Returns the response body decoded as UTF-8; any status outside 200–299 throws an
     * IOException, which sincronizar reports as the error.
     */
    private fun http(metodo: String, ruta: String, cuerpo: String?): String {
        val con = URL(ruta).openConnection() as HttpURLConnection
        try {
            con.requestMethod = metodo
            // Timeouts in milliseconds: 3 s to connect and 5 s per read.
            con.connectTimeout = 3000
            con.readTimeout = 5000
            if (cuerpo != null) {
                con.doOutput = true
                con.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                // The body is written as UTF-8 bytes, matching the declared charset.
                con.outputStream.use { it.write(cuerpo.toByteArray()) }
            }
            if (con.responseCode !in 200..299) throw IOException("HTTP ${con.responseCode} en $metodo $ruta")
            return con.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        } finally { con.disconnect() }
    }

    /**
     * A missing file gives an empty store; a parse error keeps whatever was read before it and
     * drops the rest.
     */
    private fun cargar(f: File): Cola {
        val c = Cola(f)
        try {
            if (!f.exists()) return c
            val o = json.parseToJsonElement(f.readText()).jsonObject
            c.cursor = o["cursor"]?.jsonPrimitive?.long ?: 0L
            // Blank values are read as null, the inverse of what guardar writes for a null ultima.
            c.ultima = o["ultima"]?.jsonPrimitive?.content?.takeIf { it.isNotBlank() }
            o["ops"]?.jsonArray?.forEach { e ->
                val op = e.jsonObject
                // An op saved without rec is a delete.
                c.ops += Op(op["coll"]!!.jsonPrimitive.content, op["id"]!!.jsonPrimitive.content, op["rec"]?.jsonPrimitive?.content)
            }
        } catch (_: Exception) {}
        return c
    }

    // Solo el almacén vigente escribe su archivo: uno que ya se cambió (otro filesDir) no lo pisa.
    private fun guardar(c: Cola) {
        if (c !== cola) return
        val o = buildJsonObject {
            put("cursor", c.cursor)
            put("ultima", c.ultima ?: "")
            put("ops", JsonArray(c.ops.map { op -> buildJsonObject { put("coll", op.coll); put("id", op.id); op.rec?.let { put("rec", it) } } }))
        }
        // A write failure is ignored; the queue stays in memory and is written on the next
        // guardar.
        try { c.file.writeText(o.toString()) } catch (_: Exception) {}
    }
}
