package ru.valnolin.messenger

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/** A placeholder for a section that has no screen yet. */
@Composable
fun ComingSoonScreen(label: String) = Box(Modifier.fillMaxSize(), Alignment.Center) { Text(label) }
