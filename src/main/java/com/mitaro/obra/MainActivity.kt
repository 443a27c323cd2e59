/*
 * Starts the app and hosts its whole Compose UI. onCreate prepares Repo, the notification channel
 * and SyncEngine, then hands control to ObraRoot, which wraps App in the A7 theme. App asks once
 * for notification permission on Android 13+ and shows LoginScreen while Repo.user is null,
 * otherwise MainShell. MainShell builds a Navigator from the role's home route and publishes it to
 * Repo.navigator so the account menu can reach it. It derives the title, back arrow and bottom bar
 * from the current route, and RouteContent maps each route string to its screen, sending unknown
 * routes to a placeholder.
 */
package com.mitaro.obra

import android.Manifest
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material.icons.outlined.Apartment
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mitaro.obra.data.Repo
import com.mitaro.obra.data.SyncEngine
import com.mitaro.obra.device.Notifier
import com.mitaro.obra.nav.BOTTOM
import com.mitaro.obra.nav.Navigator
import com.mitaro.obra.nav.homeFor
import com.mitaro.obra.nav.moduleByRoute
import com.mitaro.obra.ui.components.A7Logo
import com.mitaro.obra.ui.screens.CajaMenorScreen
import com.mitaro.obra.ui.screens.ContableScreen
import com.mitaro.obra.ui.screens.CotizacionesScreen
import com.mitaro.obra.ui.screens.CronogramaScreen
import com.mitaro.obra.ui.screens.DashboardClienteScreen
import com.mitaro.obra.ui.screens.DashboardScreen
import com.mitaro.obra.ui.screens.InformesScreen
import com.mitaro.obra.ui.screens.InventarioScreen
import com.mitaro.obra.ui.screens.LoginScreen
import com.mitaro.obra.ui.screens.MenuScreen
import com.mitaro.obra.ui.screens.MisObrasScreen
import com.mitaro.obra.ui.screens.NotificacionesScreen
import com.mitaro.obra.ui.screens.ObraDetailScreen
import com.mitaro.obra.ui.screens.ObrasScreen
import com.mitaro.obra.ui.screens.OrdenesScreen
import com.mitaro.obra.ui.screens.PlaceholderScreen
import com.mitaro.obra.ui.screens.PqrScreen
import com.mitaro.obra.ui.screens.ReportesScreen
import com.mitaro.obra.ui.screens.RiesgosScreen
import com.mitaro.obra.ui.screens.SincronizacionScreen
import com.mitaro.obra.ui.screens.SolicitarScreen
import com.mitaro.obra.ui.screens.SstScreen
import com.mitaro.obra.ui.screens.TicketsScreen
import com.mitaro.obra.ui.screens.UsuariosScreen
import com.mitaro.obra.ui.screens.VisitasScreen
import com.mitaro.obra.ui.theme.A7Bg
import com.mitaro.obra.ui.theme.A7Ink
import com.mitaro.obra.ui.theme.A7Navy
import com.mitaro.obra.ui.theme.A7Red
import com.mitaro.obra.ui.theme.A7RedBg
import com.mitaro.obra.ui.theme.A7Surface
import com.mitaro.obra.ui.theme.A7TextFaint
import com.mitaro.obra.ui.theme.A7Theme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Repo.init runs before every other setup step and before setContent, so nothing composed
        // later reads Repo before it has been initialised.
        Repo.init(applicationContext)
        Notifier.ensureChannel(applicationContext)
        SyncEngine.start(applicationContext)
        // The Compose content is attached only after the three setup calls above have returned.
        setContent { ObraRoot() }
    }
}

/**
 * Raíz de la app: si no hay sesión muestra el login; al autenticarse ([Repo.user]) pasa al shell
 * principal. El permiso de notificaciones (Android 13+) se pide al abrir, sin bloquear el flujo.
 */
@Composable
fun App() {
    val context = LocalContext.current
    // The result callback is empty, so granting or denying the permission changes nothing in the
    // flow that follows.
    val askNotif = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { /* resultado opcional */ }
    // Keyed on Unit, so the request runs once when App first enters composition and not again on
    // recomposition.
    LaunchedEffect(Unit) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older devices
        // skip the request entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) askNotif.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
    if (Repo.user == null) LoginScreen() else MainShell()
}

/**
 * Shell autenticado: [Scaffold] con la TopBar de marca A7 (logo + nombre + selector de obra +
 * campana + menú de rol), la NavigationBar inferior según el rol y el contenido de la ruta actual.
 * El botón "atrás" del sistema recorre la pila del [Navigator].
 */
@Composable
fun MainShell() {
    // A null role is treated as "patron", the role that sees every obra in the top bar selector.
    val role = Repo.role ?: "patron"
    // Keyed on role: a role change builds a fresh Navigator at that role's home route and discards
    // the previous back stack.
    val nav = remember(role) { Navigator(homeFor(role)) }
    // Current route string, for example "dashboard" or "obra/42"; title, bar state and content
    // below are all derived from it.
    val route = nav.current
    // El menú de cuenta navega a través de Repo.navigator.
    SideEffect { Repo.navigator = nav }

    // Botón "atrás" del sistema: vuelve por la pila mientras haya más de una pantalla.
    BackHandler(enabled = nav.stack.size > 1) { nav.back() }

    // Roles with no entry in BOTTOM get an empty list, and the bottom bar is then not drawn at
    // all.
    val bottom = BOTTOM[role] ?: emptyList()
    // Only the part before the first slash is looked up, so "obra/42" is looked up as "obra",
    // while a route without a slash is used whole.
    val top = moduleByRoute(route.substringBefore("/"))
    // When no module matches, "__mas" gives "Menú", any "obra/..." route gives "Detalle de obra"
    // and anything else gives the app name.
    val title = top?.title ?: when {
        route == "__mas" -> "Menú"
        route.startsWith("obra/") -> "Detalle de obra"
        else -> "A7 Obra Suite"
    }
    // True when the stack holds only the home route. The top bar then shows the logo instead of a
    // back arrow, matching the BackHandler condition above.
    val onRoot = nav.stack.size == 1

    // The Scaffold's inner padding is applied to the content Box so screens are not drawn under
    // the top or bottom bar.
    Scaffold(
        topBar = { A7TopBar(title, onRoot, role, onBack = { nav.back() }, onNotif = { nav.go("notificaciones") }) },
        bottomBar = {
            if (bottom.isNotEmpty()) NavigationBar(containerColor = A7Surface, tonalElevation = 0.dp) {
                MainShellNavItems(bottom, route, nav)
            }
        },
        containerColor = A7Bg,
    ) { pad ->
        Box(Modifier.padding(pad).fillMaxSize()) { RouteContent(route, nav) }
    }
}

/** Colores de los ítems de la barra inferior según el sistema de marca A7. */
@Composable
internal fun navItemColors() = NavigationBarItemDefaults.colors(
    selectedIconColor = A7Red, selectedTextColor = A7Red, indicatorColor = A7RedBg,
    unselectedIconColor = A7TextFaint, unselectedTextColor = A7TextFaint,
)

@OptIn(ExperimentalMaterial3Api::class)
/** TopBar con identidad de marca: logo A7 o botón atrás, nombre, (nombre de obra), selector de obra y campana + menú de cuenta. */
@Composable
private fun A7TopBar(title: String, onRoot: Boolean, role: String, onBack: () -> Unit, onNotif: () -> Unit) {
    // Local open or closed flags for the account menu and the obra selector. They start closed and
    // are not shared outside this bar.
    var menu by remember { mutableStateOf(false) }
    var obraMenu by remember { mutableStateOf(false) }
    TopAppBar(
        title = {
            Column {
                Text(title, color = A7Ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                // Clients see only the title. Other roles get the active obra's name as a
                // subtitle. With no active obra, residente and siso see "Sin obras asignadas" and
                // every other role sees "Todas las obras".
                if (role != "cliente") {
                    val obra = Repo.activeObra()
                    val sub = obra?.nombre
                        ?: if (role == "residente" || role == "siso") "Sin obras asignadas" else "Todas las obras"
                    Text(sub, color = A7TextFaint, fontSize = 11.sp, maxLines = 1)
                }
            }
        },
        navigationIcon = {
            if (!onRoot) IconButton(onClick = onBack) { backIcon() }
            else Box(Modifier.padding(start = 12.dp)) { A7Logo(30.dp) }
        },
        actions = {
            if (role != "cliente") {
                // Tapping toggles the selector open or closed; dismissing it from outside also
                // sets the flag back to false.
                IconButton(onClick = { obraMenu = !obraMenu }) { obraMenuIcon() }
                DropdownMenu(expanded = obraMenu, onDismissRequest = { obraMenu = false }) {
                    // "patron" lists every obra; any other role lists only obras whose residenteId
                    // equals the signed-in user's id.
                    val assigned = Repo.data.obras.filter { role == "patron" || it.residenteId == Repo.user?.id }
                    // Each item sets Repo.activeObraId and closes the menu. The currently active
                    // obra is marked with a trailing check, for example "Torre Norte  ✓".
                    assigned.forEach { o ->
                        DropdownMenuItem(
                            text = { Text(o.nombre + if (o.id == Repo.activeObraId) "  ✓" else "") },
                            onClick = { Repo.activeObraId = o.id; obraMenu = false },
                        )
                    }
                    // An empty filter result shows a single disabled "Sin obras" item instead of
                    // an empty menu.
                    if (assigned.isEmpty()) DropdownMenuItem(text = { Text("Sin obras") }, onClick = {}, enabled = false)
                }
            }
            IconButton(onClick = onNotif) { notifIcon() }
            Box {
                IconButton(onClick = { menu = !menu }) { menuIcon() }
                DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                    // These items navigate through Repo.navigator rather than a passed callback.
                    // That property stays null until MainShell's SideEffect has run, and in that
                    // case the tap only closes the menu.
                    DropdownMenuItem(text = { Text("Sincronización") }, onClick = { menu = false; Repo.navigator?.go("sincronizacion") })
                    DropdownMenuItem(text = { Text("Notificaciones") }, onClick = { menu = false; Repo.navigator?.go("notificaciones") })
                    // The menu is closed before Repo.logout is called; what happens to the session
                    // is left to Repo.
                    DropdownMenuItem(text = { Text("Cerrar sesión") }, onClick = { menu = false; Repo.logout() })
                }
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = A7Surface),
    )
}

/** Resuelve qué pantalla mostrar según la ruta activa. El prefijo "obra/{id}" abre el detalle. */
@Composable
private fun RouteContent(route: String, nav: Navigator) = when {
    // Branches are tested top to bottom and most need an exact match, so a route such as
    // "reportes/1" would fall through to the placeholder branch.
    route == "dashboard" -> DashboardScreen(nav)
    route == "dashboard-cli" -> DashboardClienteScreen(nav)
    route == "obras" -> ObrasScreen(nav)
    // The text after the prefix becomes the obra id, so "obra/42" opens ObraDetailScreen("42").
    route.startsWith("obra/") -> ObraDetailScreen(route.removePrefix("obra/"), nav)
    route == "reportes" -> ReportesScreen(nav)
    route == "cronograma" -> CronogramaScreen(nav)
    route == "informes" -> InformesScreen(nav)
    route == "ordenes" -> OrdenesScreen(nav)
    route == "visitas" -> VisitasScreen(nav)
    route == "sst" -> SstScreen(nav)
    route == "riesgos" -> RiesgosScreen(nav)
    route == "cotizaciones" -> CotizacionesScreen(nav)
    route == "tickets" -> TicketsScreen(nav)
    route == "mis-obras" -> MisObrasScreen(nav)
    route == "solicitar" -> SolicitarScreen(nav)
    route == "pqr" -> PqrScreen(nav)
    route == "inventario" -> InventarioScreen(nav)
    route == "cajamenor" -> CajaMenorScreen(nav)
    route == "contable" -> ContableScreen(nav)
    route == "usuarios" -> UsuariosScreen(nav)
    route == "sincronizacion" -> SincronizacionScreen(nav)
    // NotificacionesScreen is the only screen here that is not given the Navigator.
    route == "notificaciones" -> NotificacionesScreen()
    route == "__mas" -> MenuScreen(nav)
    else -> { val m = moduleByRoute(route); PlaceholderScreen(m?.title ?: "Módulo") }
}

/** Tema A7 alrededor de la app. */
@Composable
fun ObraRoot() = A7Theme { App() }

/** Tamaños de texto del shell. */
object ShellTextSize { val NavLabel: TextUnit = 10.sp }

/**
 * Small icon helpers keep the top bar's content descriptions and brand tints in one place.
 */
@Composable
private fun backIcon() = Icon(Icons.AutoMirrored.Filled.ArrowBack, "Atrás", tint = A7Ink)

@Composable
private fun obraMenuIcon() = Icon(Icons.Outlined.Apartment, "Seleccionar obra", tint = A7Navy)

@Composable
private fun notifIcon() = Icon(Icons.Outlined.Notifications, "Notificaciones", tint = A7Navy)

@Composable
private fun menuIcon() = Icon(Icons.Outlined.AccountCircle, "Cuenta", tint = A7Navy)
