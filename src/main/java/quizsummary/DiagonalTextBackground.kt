/*
 * Fills the whole available area with repeated, rotated copies of one string, drawn as a
 * watermark-like tile. On every draw it builds an Android Paint, measures the text, and sets each
 * grid cell to the text's size plus the spacing. It then steps across a grid that starts 10px from
 * the top-left, moves every other column down by half a cell, and draws each copy rotated about
 * its own anchor. No state is kept between draws.
 */
package quizsummary

import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import androidx.core.graphics.withRotation

@Composable
fun DiagonalTextBackground(
    text: String,
    textSize: TextUnit = 12.sp,
    color: Color = Color(0x85858566),
    angle: Float = -20f,
    horizontalSpacing: Float = 300f,
    verticalSpacing: Float = 300f
) {
    Canvas(
        modifier = Modifier
            .fillMaxSize(),
        onDraw = {
            val paint = Paint().apply {
                this.color = color.toArgb()
                this.textSize = textSize.toPx()
                isAntiAlias = true
                typeface = Typeface.create(
                    Typeface.DEFAULT,
                    Typeface.BOLD
                )
            }

            val textWidth = paint.measureText(text)
            val textHeight =
                paint.fontMetrics.bottom - paint.fontMetrics.top

            val xSeparation =
                textWidth + horizontalSpacing // Horizontal separation
            val ySeparation =
                textHeight + verticalSpacing // Vertical separation

            // Draw the text with horizontal, vertical, and diagonal separation
            for (x in 10 until size.width.toInt() step xSeparation.toInt()) {
                // A step must be positive or the loop throws, so each separation must be at least
                // 1px after truncation to Int; the default 300f spacing ensures this.
                for (y in 10 until size.height.toInt() step ySeparation.toInt()) {
                    // The x / xSeparation parity marks alternate columns. With xSeparation 400, x
                    // = 10, 410 and 810 give 0, 1 and 2, so only the middle column moves down by
                    // ySeparation / 2.
                    val offsetY =
                        y + (if (x / xSeparation.toInt() % 2 == 0) 0f else ySeparation / 2) // Diagonal offset
                    // withRotation saves the canvas, rotates by angle about (x, offsetY), and
                    // restores it afterwards, so each copy turns about its own start point and the
                    // rotations do not build up.
                    drawIntoCanvas { canvas ->
                        // Rotate text
                        canvas.nativeCanvas.withRotation(angle, x.toFloat(), offsetY) {
                            // (x, offsetY) is the left end of the text baseline, so the pivot and
                            // the text start share the same point.
                            drawText(
                                text,
                                x.toFloat(),
                                offsetY,
                                paint
                            ) // Draw text
                        }
                    }
                }
            }
        }
    )
}
