/*
 * Gives Compose screens access to the camera and to the device location. rememberCameraCapture and
 * rememberLocationCapture each return a trigger lambda. The lambda checks the runtime permission
 * and asks for it through an activity-result launcher if it is missing, then goes on. The camera
 * path creates a file, lets the camera app write into it, then adds coordinates before building a
 * Foto. Both paths end in fetchLocation, which reports null instead of failing when permission,
 * the provider or a cached fix is missing.
 */
package com.mitaro.obra.device

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.mitaro.obra.data.Foto
import com.mitaro.obra.data.Repo
import com.google.android.gms.location.LocationServices
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Local time to the second with no zone offset; Locale.US keeps the digits ASCII whatever the
 * device locale.
 */
internal fun nowStamp(): String =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(Date())

internal fun hasPerm(ctx: Context, perm: String) =
    ContextCompat.checkSelfPermission(ctx, perm) == PackageManager.PERMISSION_GRANTED

/** Launch the system camera, return a [Foto] with the last known location, if any. */
@Composable
fun rememberCameraCapture(onResult: (Foto) -> Unit): () -> Unit {
    val ctx = LocalContext.current
    // Holds the target file between launching the camera and its result callback; remember keeps
    // it across recompositions.
    val pending = remember { mutableStateOf<File?>(null) }
    val takePicture = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        val f = pending.value ?: return@rememberLauncherForActivityResult
        // If the user cancels, ok is false and onResult is never called.
        if (ok) {
            // The callback fires asynchronously; the coordinates are null when location permission
            // was never granted, because this path never asks for it.
            fetchLocation(ctx) { loc ->
                onResult(Foto(f.absolutePath, lat = loc?.first, lng = loc?.second, ts = nowStamp(), autorId = Repo.user?.id.orEmpty()))
            }
        }
    }
    // On denial the trigger does nothing and no callback fires.
    val askCam = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) launchCamera(ctx, pending, takePicture)
    }
    return {
        if (hasPerm(ctx, Manifest.permission.CAMERA)) launchCamera(ctx, pending, takePicture)
        else askCam.launch(Manifest.permission.CAMERA)
    }
}

private fun launchCamera(
    ctx: Context, pending: MutableState<File?>,
    takePicture: ManagedActivityResultLauncher<Uri, Boolean>,
) {
    val dir = File(ctx.filesDir, "photos").apply { mkdirs() }
    val f = File(dir, "IMG_${System.currentTimeMillis()}.jpg")
    // This must be set before launch so the result callback can find the file.
    pending.value = f
    // The authority needs a FileProvider declared with this package-name suffix; the camera app
    // writes through this content URI because filesDir is private.
    val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", f)
    takePicture.launch(uri)
}

/** Returns the last known (lat, lng) via callback, requesting permission if needed. */
@Composable
fun rememberLocationCapture(onResult: (Double?, Double?) -> Unit): () -> Unit {
    val ctx = LocalContext.current
    // Fine or coarse location is enough; if both are denied the result is (null, null).
    val ask = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { res ->
        if (res.values.any { it }) fetchLocation(ctx) { loc -> onResult(loc?.first, loc?.second) }
        else onResult(null, null)
    }
    return {
        if (hasPerm(ctx, Manifest.permission.ACCESS_FINE_LOCATION) ||
            hasPerm(ctx, Manifest.permission.ACCESS_COARSE_LOCATION)
        ) fetchLocation(ctx) { loc -> onResult(loc?.first, loc?.second) }
        else ask.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
    }
}

@SuppressLint("MissingPermission")
private fun fetchLocation(ctx: Context, cb: (Pair<Double, Double>?) -> Unit) {
    // Checked again here because the camera path arrives without asking; in that case cb(null)
    // runs synchronously.
    if (!hasPerm(ctx, Manifest.permission.ACCESS_FINE_LOCATION) &&
        !hasPerm(ctx, Manifest.permission.ACCESS_COARSE_LOCATION)
    ) { cb(null); return }
    try {
        // lastLocation returns only a cached fix, which can be null; no fresh fix is requested.
        LocationServices.getFusedLocationProviderClient(ctx).lastLocation
            .addOnSuccessListener { loc: Location? ->
                cb(if (loc != null) Pair(loc.latitude, loc.longitude) else null)
            }
            .addOnFailureListener { cb(null) }
    } catch (_: Throwable) { cb(null) }
}
