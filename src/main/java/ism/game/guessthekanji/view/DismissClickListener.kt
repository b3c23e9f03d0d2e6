package ism.game.guessthekanji.view

import android.app.Dialog
import android.view.View

internal class DismissClickListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View) {
        // cancel() rather than dismiss() also fires any cancel listener on the dialog.
        dialog.cancel()
    }

}
