/*
 * Seven theme identifiers, each following the dotted pattern style.<name>.premium, with DEFAULT
 * using "default" as its middle part.
 */
package com.evrevik.portal.constants

object ThemeChoices {
    const val DEFAULT = "style.default.premium"
    const val BLUE = "style.blue.premium"
    const val GREEN = "style.green.premium"
    const val PINK = "style.pink.premium"
    const val RED = "style.red.premium"
    const val SEA = "style.sea.premium"
    const val VIOLET = "style.violet.premium"
}
