package com.mitaro.obra.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.PersonOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.mitaro.obra.data.Usuario
import com.mitaro.obra.ui.theme.A7Green
import com.mitaro.obra.ui.theme.A7Red

/**
 * Toggle button content. It names the action a press will take, not the current state.
 * Called inside the button's content, `{ UsuarioToggleLabel(u)(this) }`: a class that implements a
 * @Composable function type compiles but fails at run time (no invoke bridge is generated).
 */
internal class UsuarioToggleLabel(private val u: Usuario) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Active users get PersonOff in red and inactive users get Person in green. The icon has
        // no content description, so the text carries the meaning.
        Icon(
            if (u.activo) Icons.Outlined.PersonOff else Icons.Outlined.Person, null,
            Modifier.size(16.dp),
            tint = if (u.activo) A7Red else A7Green,
        )
        // 4 dp gap between the 16 dp icon and the 13 sp label.
        Spacer(Modifier.width(4.dp))
        Text(
            if (u.activo) "Desactivar" else "Activar",
            color = if (u.activo) A7Red else A7Green,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
