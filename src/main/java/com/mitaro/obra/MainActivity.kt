package com.mitaro.obra

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.mitaro.obra.data.Repo
import com.mitaro.obra.data.SyncEngine
import com.mitaro.obra.device.Notifier

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs again on every recreation, such as rotation; applicationContext keeps these
        // long-lived objects from holding the activity.
        Repo.init(applicationContext)
        Notifier.ensureChannel(applicationContext)
        SyncEngine.start(applicationContext)
        setContent { ObraRoot() }
    }
}
