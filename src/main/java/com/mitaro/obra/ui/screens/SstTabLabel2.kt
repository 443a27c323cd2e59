package com.mitaro.obra.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

class SstTabLabel2(private val tab: MutableState<Int>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Bold only while tab holds 2, matching SstSelectTab2; every other index renders
        // normal weight.
        Text(
            text = "Informe Final",
            fontSize = 13.sp,
            fontWeight = if (tab.value == 2) FontWeight.Bold else FontWeight.Normal
        )
    }
}
