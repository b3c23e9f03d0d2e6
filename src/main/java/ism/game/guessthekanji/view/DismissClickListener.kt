package ism.game.guessthekanji.view

import android.app.Dialog
import android.view.View

/**
 * Closes the dialog, or the details dialog fragment, when the view it is attached to is clicked.
 */
internal class DismissClickListener(private val dialog: Dialog?) : View.OnClickListener {
    private var details: KanjiDetails? = null

    constructor(details: KanjiDetails) : this(null) {
        this.details = details
    }

    override fun onClick(v: View) {
        // cancel() rather than dismiss() also fires any cancel listener on the dialog.
        dialog?.cancel()
        details?.dismiss()
    }

}
