// Stand-in for q.rorbin.badgeview.QBadgeView (no registry serves it): holds the badge settings; the app binds it to no view.
package q.rorbin.badgeview

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity

class QBadgeView(private val context: Context) {
    var backgroundColor = Color.RED
        private set
    var gravity = Gravity.END or Gravity.TOP
        private set
    var textSizePx = 0f
        private set

    fun setBadgeBackgroundColor(color: Int) = apply { backgroundColor = color }

    fun setBadgeGravity(gravity: Int) = apply { this.gravity = gravity }

    fun setBadgeTextSize(size: Float, isSpValue: Boolean) = apply {
        textSizePx = if (isSpValue) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, context.resources.displayMetrics) else size
    }
}
