/*
 * A single stateless action that asks Repo to mark the notifications as read.
 */
package com.mitaro.obra.ui.screens

import com.mitaro.obra.data.Repo

object NotificacionesMarkRead : () -> Unit by { Repo.marcarNotifLeidas() }
