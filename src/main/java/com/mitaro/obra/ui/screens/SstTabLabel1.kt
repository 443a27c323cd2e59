package com.mitaro.obra.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

class SstTabLabel1(private val tab: MutableState<Int>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Bold only while tab holds 1, matching SstSelectTab1; every other index renders
        // normal weight.
        Text(
            text = "Formatos firmados",
            fontSize = 13.sp,
            fontWeight = if (tab.value == 1) FontWeight.Bold else FontWeight.Normal
        )
    }
}
