/*
 * PortalStandIn — SUPLENTE del servidor del portal web de A7 Obra Suite, no el portal real (ese no
 * está disponible aquí). Es un servidor HTTP + JSON mínimo para probar la sincronización en esta
 * máquina: guarda en memoria lo que cada dispositivo le envía y se lo sirve de vuelta a todos.
 *
 * Protocolo (el de SyncEngine):
 *   PUT    /api/{coleccion}/{id}   cuerpo = JSON del registro
 *   DELETE /api/{coleccion}/{id}
 *   GET    /api/changes?since=N    → {"cursor": M, "changes": [{"coll","id","rec"} | {"coll","id","deleted":true}]}
 * Cada escritura recibe un número creciente; "changes" devuelve lo escrito después de N (la última
 * versión de cada registro) y "cursor" es el número más alto. Al cerrarse se pierde todo.
 *
 * Arranque: java stubs/PortalStandIn.java [puerto]   (8787 por defecto → http://localhost:8787/api)
 * Las pruebas lo compilan en su class path y lo arrancan en un puerto libre.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class PortalStandIn {
    /** "coleccion/id" → [número de escritura, JSON del registro o null si se borró]. */
    private final Map<String, Object[]> registros = new LinkedHashMap<>();
    private long cursor = 0;
    private final HttpServer server;

    public PortalStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::atender);
    }

    public PortalStandIn start() { server.start(); return this; }

    public void stop() { server.stop(0); }

    /** Registros vigentes (sin los borrados): "coleccion/id" → JSON. */
    public synchronized Map<String, String> vigentes() {
        Map<String, String> m = new LinkedHashMap<>();
        registros.forEach((k, v) -> { if (v[1] != null) m.put(k, (String) v[1]); });
        return m;
    }

    private synchronized void guardar(String clave, String rec) {
        registros.remove(clave); // vuelve al final: el orden sigue al número de escritura
        registros.put(clave, new Object[] { ++cursor, rec });
    }

    private synchronized String cambios(long desde) {
        StringBuilder sb = new StringBuilder("{\"cursor\":" + cursor + ",\"changes\":[");
        String sep = "";
        for (Map.Entry<String, Object[]> e : registros.entrySet()) {
            if ((long) e.getValue()[0] <= desde) continue;
            String[] ci = e.getKey().split("/", 2);
            sb.append(sep).append("{\"coll\":").append(texto(ci[0])).append(",\"id\":").append(texto(ci[1]));
            Object rec = e.getValue()[1];
            sb.append(rec == null ? ",\"deleted\":true}" : ",\"rec\":" + rec + "}");
            sep = ",";
        }
        return sb.append("]}").toString();
    }

    private static String texto(String s) { return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }

    private void atender(HttpExchange ex) throws IOException {
        String ruta = ex.getRequestURI().getPath().substring("/api/".length());
        String metodo = ex.getRequestMethod();
        String[] ci = ruta.split("/", 2);
        int estado = 200;
        String resp = "{}";
        if (metodo.equals("GET") && ruta.equals("changes")) {
            String q = ex.getRequestURI().getQuery();
            long desde = q != null && q.startsWith("since=") ? Long.parseLong(q.substring(6)) : 0;
            resp = cambios(desde);
        } else if (ci.length == 2 && !ci[1].isEmpty() && metodo.equals("PUT")) {
            guardar(ruta, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } else if (ci.length == 2 && !ci[1].isEmpty() && metodo.equals("DELETE")) {
            guardar(ruta, null);
        } else {
            estado = 404;
        }
        byte[] b = resp.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(estado, b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
        new PortalStandIn(port).start();
        System.out.println("PortalStandIn (suplente del portal) en http://localhost:" + port + "/api");
    }
}
