package com.mitaro.obra.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

class SstTabLabel0(private val tab: MutableState<Int>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Bold only while tab holds 0, the index SstSelectTab0 writes; any other value
        // renders normal weight.
        Text(
            text = "Informe fotográfico",
            fontSize = 13.sp,
            fontWeight = if (tab.value == 0) FontWeight.Bold else FontWeight.Normal
        )
    }
}
