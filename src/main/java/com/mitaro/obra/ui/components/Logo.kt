/*
 * Draws the logo as three filled polygons defined on a 100×100 grid and scaled to the smaller side
 * of the canvas. The red base is painted first, then the right facet, then the white "7". Each
 * path covers the earlier ones, so the draw order sets the layering. The light flag only changes
 * the facet colour, from translucent navy to near-white.
 */
package com.mitaro.obra.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.mitaro.obra.ui.theme.A7Navy
import com.mitaro.obra.ui.theme.A7Red

/** Logo vectorial (subestructura Y en rojo, "7" blanca/azul). */
@Composable
fun A7Logo(size: Dp = 44.dp, light: Boolean = false, modifier: Modifier = Modifier) {
    Canvas(modifier.size(size)) {
        // u converts grid units to pixels: on a 200px square u is 2, so the point (50, 8) lands at
        // (100, 16).
        val u = this.size.minDimension / 100f
        // The list needs at least one point because pts[0] is read first, and close() joins the
        // last point back to the first.
        fun poly(pts: List<Pair<Float, Float>>) = Path().apply {
            moveTo(pts[0].first * u, pts[0].second * u)
            for (i in 1 until pts.size) lineTo(pts[i].first * u, pts[i].second * u)
            close()
        }
        // base roja (Y + ápice)
        drawPath(poly(listOf(50f to 8f, 92f to 92f, 66f to 92f, 50f to 56f, 34f to 92f, 8f to 92f)), A7Red)
        // lado derecho de la "7" (más oscuro, profundidad)
        drawPath(poly(listOf(50f to 8f, 72f to 52f, 50f to 52f)), if (light) Color.White.copy(.9f) else A7Navy.copy(.85f))
        // "7" blanca
        drawPath(poly(listOf(40f to 38f, 66f to 38f, 52f to 70f, 44f to 70f, 56f to 46f, 40f to 46f)), Color.White)
    }
}
