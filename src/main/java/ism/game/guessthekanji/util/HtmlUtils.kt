package ism.game.guessthekanji.util

import android.os.Build
import android.text.Html
import android.text.Spanned

object HtmlUtils {
    /**
     * Parses HTML in the legacy mode, on every platform version.
     */
    fun fromHtml(html: String): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(html)
        }
    }
}

fun String.fromHtml(): Spanned = HtmlUtils.fromHtml(this)
