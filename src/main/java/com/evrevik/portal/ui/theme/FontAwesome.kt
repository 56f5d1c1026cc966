package com.evrevik.portal.ui.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.evrevik.portal.R

// Font Awesome setup
val FontAwesome = FontFamily(Font(R.font.fa_duotone_900))
