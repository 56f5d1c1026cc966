package com.evrevik.portal.ui.theme

import androidx.compose.ui.graphics.Color

// Accent colours of the message actions and the profile's address card.
val BlueActive = Color(0xFF0D6EFD)
val CyanInfo = Color(0xFF0DCAF0)
val EnergyBlue = Color(0xFF1E88E5)
val GreenWhatsapp = Color(0xFF25D366)
val PurpleAccent = Color(0xFF6F42C1)
val RedCritical = Color(0xFFDC3545)
