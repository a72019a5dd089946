/*
 * Shows a string resource as a short toast in the given context.
 */
package toast

import android.content.Context
import android.widget.Toast

object ToastHelper {
    fun show(context: Context, resId: Int) = Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
}
