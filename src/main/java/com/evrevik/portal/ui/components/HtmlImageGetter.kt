/*
 * Supplies images for Html.fromHtml by loading each source with Coil and blocking the calling
 * thread until the load ends. A 100×100 grey placeholder is returned for blank sources,
 * unsuccessful results and exceptions.
 */
package com.evrevik.portal.ui.components

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import coil.ImageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult
import kotlinx.coroutines.runBlocking

class HtmlImageGetter(private val context: Context) : Html.ImageGetter {
    override fun getDrawable(source: String?): Drawable {
        val placeholder = ColorDrawable(0xFFCCCCCC.toInt()).apply {
            setBounds(0, 0, 100, 100)
        }
        if (source.isNullOrBlank()) return placeholder

        return runBlocking {
            try {
                val loader = ImageLoader(context)
                val request = ImageRequest.Builder(context)
                    .data(source)
                    .allowHardware(false)
                    .build()
                val result = loader.execute(request)
                if (result is SuccessResult) {
                    val d = result.drawable
                    // Html image spans size themselves from the drawable's bounds, so the loaded
                    // image gets its intrinsic size here.
                    d.setBounds(0, 0, d.intrinsicWidth, d.intrinsicHeight)
                    d
                } else placeholder
            } catch (e: Exception) {
                placeholder
            }
        }
    }
}
