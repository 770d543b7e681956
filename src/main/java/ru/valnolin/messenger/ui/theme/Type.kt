package ru.valnolin.messenger.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * App typography, built on the system default sans family.
 */
val Typography: Typography =
    Typography(
        displayLarge =
            TextStyle(
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Default,
                letterSpacing = 0.sp,
                lineHeight = 40.sp,
            ),
        displayMedium =
            TextStyle(
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Default,
                letterSpacing = 0.sp,
                lineHeight = 32.sp,
            ),
        displaySmall =
            TextStyle(
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = FontFamily.Default,
                letterSpacing = 0.sp,
                lineHeight = 28.sp,
            ),
        headlineMedium =
            TextStyle(
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = FontFamily.Default,
                letterSpacing = 0.sp,
                lineHeight = 24.sp,
            ),
        headlineSmall =
            TextStyle(
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = FontFamily.Default,
                letterSpacing = 0.sp,
                lineHeight = 22.sp,
            ),
        titleMedium =
            TextStyle(
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = FontFamily.Default,
                letterSpacing = 0.15.sp,
                lineHeight = 22.sp,
            ),
        titleSmall =
            TextStyle(
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = FontFamily.Default,
                letterSpacing = 0.1.sp,
                lineHeight = 20.sp,
            ),
        // bodyLarge — 15sp Regular.
        bodyLarge =
            TextStyle(
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = FontFamily.Default,
                letterSpacing = 0.15.sp,
                lineHeight = 22.sp,
            ),
        bodyMedium =
            TextStyle(
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = FontFamily.Default,
                letterSpacing = 0.25.sp,
                lineHeight = 20.sp,
            ),
        bodySmall =
            TextStyle(
                fontSize = 12.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = FontFamily.Default,
                letterSpacing = 0.4.sp,
                lineHeight = 16.sp,
            ),
        labelMedium =
            TextStyle(
                fontSize = 12.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = FontFamily.Default,
                letterSpacing = 0.5.sp,
                lineHeight = 16.sp,
            ),
        labelSmall =
            TextStyle(
                fontSize = 11.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = FontFamily.Default,
                letterSpacing = 0.5.sp,
                lineHeight = 14.sp,
            ),
    )
