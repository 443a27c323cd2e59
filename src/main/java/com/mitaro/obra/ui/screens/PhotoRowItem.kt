/*
 * Draws one photo thumbnail for a lazy list row. It takes the entry at index, loads its image from
 * a local file path into a 120dp rounded square, and crops the image to fill it. When the photo
 * has a latitude, it overlays a dark strip along the bottom showing the coordinates.
 */
package com.mitaro.obra.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.mitaro.obra.data.Foto
import com.mitaro.obra.ui.theme.A7SlateBg
import java.io.File

@Composable
fun LazyItemScope.PhotoRowItem(
    fotos: List<Foto>,
    index: Int,
) {
    // Index must be within the bounds of fotos, or this lookup throws.
    val f = fotos[index]
    Box(
        modifier =
            Modifier
                .size(120.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(A7SlateBg),
        contentAlignment = Alignment.TopStart,
    ) {
        // fileName is used directly as a filesystem path, and actividad serves as the
        // accessibility description.
        AsyncImage(
            model = File(f.fileName),
            contentDescription = f.actividad,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // GPS Tag (bottom left)
        if (f.lat != null) {
            // Only lat decides whether the strip appears, so a photo with lng but no lat shows no
            // coordinates.
            Box(
                modifier =
                    Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth()
                        .background(Color(0xCC0E1726))
                        .padding(4.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // A missing lng prints as zero, so lat 12.34567 with no lng shows "12.3457,
                // 0.0000". The formatting uses the default locale, so the decimal separator can
                // vary.
                Text(
                    text = "📍 ${"%.4f".format(f.lat)}, ${"%.4f".format(f.lng ?: 0.0)}",
                    color = Color.White,
                    fontSize = 8.sp,
                )
            }
        }
    }
}
