/*
 * Maps a style name to one of seven theme types and each type to a Material 3 light color scheme,
 * and holds fixed colors for status, buttons and icons. A caller turns a name into a type with
 * AppThemeType.fromString, then passes that type to getColorScheme. PortalTheme does the second
 * step with the type kept in ThemeManager. Every value here is a val created once, when the object
 * is first used, and never reassigned.
 */
package com.evrevik.portal.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color

object AppThemes {

    // Theme types, parsed from style names such as "style.blue"
    enum class AppThemeType {
        Blue,
        Green,
        Red,
        Pink,
        Violet,
        Sea,
        Default;

        companion object {
            /**
             * Takes the text after the first "style." and before the next dot, lowercases it and
             * matches it against six names; null, empty or unmatched keys give Default. Because
             * substringAfter returns the whole string when "style." is absent, plain "Green" still
             * maps to Green, while "theme.red" reduces to "theme" and falls to Default. Example:
             * "style.Sea.min" becomes "Sea.min", then "Sea", then "sea", giving Sea.
             */
            fun fromString(name: String?): AppThemeType {
                val key = name
                    ?.substringAfter("style.")  // style.blue -> blue
                    ?.substringBefore(".")
                    ?.lowercase()

                return when (key) {
                    "blue"   -> Blue
                    "green"  -> Green
                    "red"    -> Red
                    "pink"   -> Pink
                    "violet" -> Violet
                    "sea"    -> Sea
                    else     -> Default
                }
            }
        }
    }

    // --- Base semantic colors ---
    val AppBackground = Color(0xFFF0F4FC)

    val success = Color(0xFF28A745)
    /**
     * delete below repeats this value as its own constant, so changing one leaves the other as it
     * was.
     */
    val danger = Color(0xFFDC3545)
    val dangerDark = Color(0xFFA71D2A)
    val warning = Color(0xFFFFC107)
    val warningText = Color(0xFF997404)
    val info = Color(0xFF17A2B8)
    val placeholder = Color.LightGray
    // --- Button colors ---
    val delete = Color(0xFFDC3545)
    val disabled = Color(0xFFCCCCCC)
    val download = Color(0xFF32CD32)
    val refresh = Color(0xFF0DCAF0)
    val Rename = Color(0xFF4169E1)
    val Security = Color(0xFFF0AD4E)
    val selectAll = Color(0xFFFF8C00)
    val share = Color(0xFF3B82F6)
    val sort = Color(0xFF7851A9)
    val upload = Color(0xFFF0E130)
    val uploadFile = Color(0xFF007BFF)
    val mediumGray = Color(0xFFB0B0B0)
    val darkGray = Color(0xFF555555)
    val BadgeGreen = Color(0xFF5CD17C)
    // --- Icon colors ---
    val HomeIcon = Color(0xff0d6efd)
    val WorkOrdersIcon = Color(0xff6610f2)
    val QuotesIcon = Color(0xff6f42c1)
    val ClientsIcon = Color(0xff20c997)
    val PaymentsIcon = Color(0xff198754)
    val FinancialIcon = Color(0xfffd7e14)
    val ExpensesIcon = Color(0xffdc3545)
    val PayrollIcon = Color(0xff0dcaf0)
    val EmployeesIcon = Color(0xff0dcaf0)
    val ItemsIcon = Color(0xff6c757d)
    val PartsIcon = Color(0xffdc3545)
    val CategoriesIcon = Color(0xff198754)
    val TitlesIcon = Color(0xff6610f2)
    val VendorsIcon = Color(0xff0d6efd)
    val UsersIcon = Color(0xff6f42c1)
    val LocationsIcon = Color(0xff20c997)
    val ContactsIcon = Color(0xff6610f2)
    val PhonesIcon = Color(0xff6c757d)
    val NotesIcon = Color(0xfffd7e14)
    val AttachmentsIcon = Color(0xff0dcaf0)

    /**
     * Built with lightColorScheme, so roles not named here keep the library's light baseline
     * values. Surface is a dark gray with white content, in contrast to the light background. The
     * seven schemes in this object differ only in primary.
     */
    val BlueTheme = lightColorScheme(
        primary = Color(0xff2b90d9),
        onPrimary = Color.White,

        secondary = Color(0xff6c757d),
        onSecondary = Color.White,

        background = Color(0xfff8f9fa),
        onBackground = Color.Black,

        surface = Color(0xff343a40),
        onSurface = Color.White,
    )

    val GreenTheme = lightColorScheme(
        primary   = Color(0xff33b35a),
        onPrimary = Color.White,

        secondary   = Color(0xff6c757d),
        onSecondary = Color.White,

        background   = Color(0xfff8f9fa),
        onBackground = Color.Black,

        surface   = Color(0xff343a40),
        onSurface = Color.White,
    )

    val RedTheme = lightColorScheme(
        primary   = Color(0xffff6767),
        onPrimary = Color.White,

        secondary   = Color(0xff6c757d),
        onSecondary = Color.White,

        background   = Color(0xfff8f9fa),
        onBackground = Color.Black,

        surface   = Color(0xff343a40),
        onSurface = Color.White,
    )

    val PinkTheme = lightColorScheme(
        primary   = Color(0xffef5285),
        onPrimary = Color.White,

        secondary   = Color(0xff6c757d),
        onSecondary = Color.White,

        background   = Color(0xfff8f9fa),
        onBackground = Color.Black,

        surface   = Color(0xff343a40),
        onSurface = Color.White,
    )

    val VioletTheme = lightColorScheme(
        primary   = Color(0xff796aee),
        onPrimary = Color.White,

        secondary   = Color(0xff6c757d),
        onSecondary = Color.White,

        background   = Color(0xfff8f9fa),
        onBackground = Color.Black,

        surface   = Color(0xff343a40),
        onSurface = Color.White,
    )

    val SeaTheme = lightColorScheme(
        primary   = Color(0xff379392),
        onPrimary = Color.White,

        secondary   = Color(0xff6c757d),
        onSecondary = Color.White,

        background   = Color(0xfff8f9fa),
        onBackground = Color.Black,

        surface   = Color(0xff343a40),
        onSurface = Color.White,
    )

    /**
     * Uses the same primary as VioletTheme, so Default and Violet look alike.
     */
    val DefaultTheme = lightColorScheme(
        primary   = Color(0xff796aee),
        onPrimary = Color.White,

        secondary   = Color(0xff6c757d),
        onSecondary = Color.White,

        background   = Color(0xfff8f9fa),
        onBackground = Color.Black,

        surface   = Color(0xff343a40),
        onSurface = Color.White,
    )

    /**
     * The when covers every enum entry with no else branch, so a new entry will not compile until
     * it gets a scheme here. The result is the shared scheme object held in this object.
     */
    fun getColorScheme(theme: AppThemeType): ColorScheme {
        return when (theme) {
            AppThemeType.Blue   -> BlueTheme
            AppThemeType.Green  -> GreenTheme
            AppThemeType.Red    -> RedTheme
            AppThemeType.Pink   -> PinkTheme
            AppThemeType.Violet -> VioletTheme
            AppThemeType.Sea    -> SeaTheme
            AppThemeType.Default-> DefaultTheme
        }
    }
}
