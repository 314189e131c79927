/*
 * Draws a red heart at the centre of the view, and its size pulses with uptime. Each frame
 * requests the next while the view is shown, so the animation needs no timer.
 */
package com.ma.loader

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import kotlin.math.min
import kotlin.math.sin

class Loader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    enum class Type { HEARTS }

    var loaderType = Type.HEARTS

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }
    private val path = Path()

    // HEARTS: a heart that beats while the loader is shown
    override fun onDraw(canvas: Canvas) {
        val x = width / 2f
        val y = height / 2f
        // The base size is an eighth of the shorter side, scaled between 0.85 and 1.15 by a sine.
        // A 400x800 view gives 50 px, ranging from 42.5 to 57.5, with one beat roughly every 754
        // ms.
        val r = min(width, height) / 8f * (1 + 0.15f * sin(SystemClock.uptimeMillis() / 120.0).toFloat())
        // rewind reuses the one Path on every frame.
        path.rewind()
        path.moveTo(x, y + r)
        path.cubicTo(x - 2 * r, y - r / 2, x - r / 2, y - 3 * r / 2, x, y - r / 2)
        path.cubicTo(x + r / 2, y - 3 * r / 2, x + 2 * r, y - r / 2, x, y + r)
        canvas.drawPath(path, paint)
        if (isShown) postInvalidateOnAnimation()
    }
}
