/*
 * Draws a clock face as a ring of twelve hour sections with minute ticks, hour numbers and an AM
 * or PM label in the centre, and lets the user toggle sections by tapping. A tap is converted into
 * a clockwise angle from 12 o'clock, mapped to a section index and toggled. The delegate may veto
 * turning a section on and is told of each toggle along with the AM flag. selectedSections is the
 * state shared by drawing, touch handling and the setters. Changes to it or to isAM call
 * invalidate so that onDraw repaints.
 */
package com.telderen.dataloggerutility.connect

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.sin

class ClockView : View {

    private var isAM = false
    var delegate: ClockViewDelegate? = null

    val unselectedFillColor = Color.rgb(245, 245, 245)
    val unselectedStrokeColor = Color.rgb(201, 201, 201)
    val selectedFillColor = Color.rgb(43, 110, 153)
    val selectedStrokeColor = Color.rgb(33, 82, 112)
    val tickColor = Color.rgb(186, 186, 186)
    val margin = 5.0
    val fontName = "HelveticaNeue"
    /**
     * One flag per hour section: index 0 covers 12 to 1 o'clock, index 1 covers 1 to 2, and so on
     * up to index 11 for 11 to 12.
     */
    private var selectedSections: java.util.ArrayList<Boolean> = arrayListOf(false, false, false, false, false, false, false, false, false, false, false, false)

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    fun setIsAM(isAM: Boolean) {
        if (isAM == this.isAM) {
            return
        }
        this.isAM = isAM
        invalidate()
    }

    /**
     * Lists without exactly 12 entries are ignored. If any entry differs, the caller's list object
     * itself is kept, so later taps toggle entries in that same list.
     */
    fun setSelectedSections(sections: java.util.ArrayList<Boolean>) {
        if (sections.count() != 12) {
            return
        }

        var selectionChanged = false

        loop@ for (i in 0 until selectedSections.size) {
            if (sections[i] != selectedSections[i]) {
                selectionChanged = true
                break@loop
            }
        }

        if (selectionChanged) {
            selectedSections = sections
            invalidate()
        }
    }

    fun getSelectedSections(): List<Boolean> {
        return selectedSections
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas == null) {
            return
        }

        // With outerRadius 100: innerRadius ≈ 90.9, labelRadius ≈ -79.1, tickRadius ≈ 68.7 and
        // tickLength ≈ 4.8. Hour ticks therefore run inward to ≈ 54.3 and minute ticks to ≈ 63.9.
        // labelSize is 15, and multi-digit labels shift left by ≈ 4.3.
        val outerRadius = getOuterRadius(canvas)
        val innerRadius = outerRadius / 1.1
        val labelRadius = -innerRadius / 1.15
        val tickRadius = -labelRadius / 1.15
        val tickLength = outerRadius / 20.833;
        val longTickLineRadius = tickRadius - 3 * tickLength
        val shortTickLineRadius = tickRadius - tickLength
        val labelOffset = (outerRadius + margin) / 20
        val labelSize = (outerRadius + margin) / 7
        val offsetForMultiDigitLabels = -labelSize / 3.5
        val canvasHalfWidth = canvas.clipBounds.width() / 2.0f
        val canvasHalfHeight = canvas.clipBounds.height() / 2.0f

        val tickAndLabelColor = tickColor
        val numberLabelColor = Color.rgb(0, 0, 0)

        canvas.save()
        canvas.translate(canvasHalfWidth, canvasHalfHeight)
        // After the origin moves to the centre, the -90° rotation makes arc angle 0 point at 12
        // o'clock, so arc angles run clockwise from the top, matching the touch angles.
        canvas.rotate(-90f)

        val unselectedFillPaint = Paint()
        unselectedFillPaint.color = unselectedFillColor
        unselectedFillPaint.style = Paint.Style.FILL

        val unselectedStrokePaint = Paint()
        unselectedStrokePaint.strokeWidth = (outerRadius / 100).toFloat()
        unselectedStrokePaint.color = unselectedStrokeColor
        unselectedStrokePaint.style = Paint.Style.STROKE

        val selectedFillPaint = Paint()
        selectedFillPaint.color = selectedFillColor
        selectedFillPaint.style = Paint.Style.FILL

        val selectedStrokePaint = Paint()
        selectedStrokePaint.strokeWidth = (outerRadius / 100).toFloat()
        selectedStrokePaint.color = selectedStrokeColor
        selectedStrokePaint.style = Paint.Style.STROKE

        val numberLabelPaint = Paint()
        numberLabelPaint.style = Paint.Style.FILL
        numberLabelPaint.color = unselectedStrokeColor
        numberLabelPaint.textSize = 0.9f * labelSize.toFloat()

        val amPmLabelPaint = Paint()
        amPmLabelPaint.style = Paint.Style.FILL
        amPmLabelPaint.color = Color.DKGRAY
        amPmLabelPaint.textSize = labelSize.toFloat()

        // clipBounds is read after the translate and rotate, so these rectangles are centred on
        // the origin. The inner rectangle is inset by the ring width.
        val outerRect = RectF(canvas.clipBounds.left+1.0f, canvas.clipBounds.top+1.0f, canvas.clipBounds.right-1.0f, canvas.clipBounds.bottom-1.0f)
        val ringWidth = (outerRadius - innerRadius).toFloat()
        val innerRect = RectF(canvas.clipBounds.left+ringWidth, canvas.clipBounds.top+ringWidth, canvas.clipBounds.right-ringWidth, canvas.clipBounds.bottom-ringWidth)

        loop@ for ((index, value) in selectedSections.withIndex()) {

            val path = Path()
            // Section index spans 30·index to 30·(index+1) degrees. The outer arc sweeps forward,
            // the inner arc sweeps back from the end angle, and close joins them into one ring
            // segment.
            path.arcTo(outerRect, 180.0f * index / 6, 30.0f)
            path.arcTo(innerRect, 180.0f * (index + 1) / 6, -30.0f)
            path.close()

            if (value) {
                canvas.drawPath(path, selectedFillPaint)
                canvas.drawPath(path, selectedStrokePaint)
            } else {
                canvas.drawPath(path, unselectedFillPaint)
                canvas.drawPath(path, unselectedStrokePaint)
            }
        }

        val shortTickCount = 60
        loop@ for (i in 0 until shortTickCount) {
            val tickPath = Path()
            tickPath.moveTo((tickRadius * sin((2.0 * Math.PI * i) / shortTickCount)).toFloat(), (tickRadius * cos((2.0 * Math.PI * i) / shortTickCount)).toFloat())

            // Every fifth tick marks an hour and is drawn longer
            if (i % 5 == 0) {
                tickPath.lineTo((longTickLineRadius * sin((2.0 * Math.PI * i) / shortTickCount)).toFloat(), (longTickLineRadius * cos((2.0 * Math.PI * i) / shortTickCount)).toFloat())
            } else {
                tickPath.lineTo((shortTickLineRadius * sin((2.0 * Math.PI * i) / shortTickCount)).toFloat(), (shortTickLineRadius * cos((2.0 * Math.PI * i) / shortTickCount)).toFloat())
            }

            canvas.drawPath(tickPath, unselectedStrokePaint)
        }

        canvas.rotate(90f)
        canvas.translate((-labelOffset).toFloat(), labelOffset.toFloat())
        val numberLabels = arrayOf("12", "11", "10", "9", "8", "7", "6", "5", "4", "3", "2", "1")
        loop@ for ((index, label) in numberLabels.withIndex()) {
            // labelRadius is negative, so index 0 lands straight above the centre and higher
            // indexes step counterclockwise. This puts "11" at 11 o'clock and "3" at 3 o'clock.
            var x = labelRadius * sin(Math.PI * index / 6)
            val y = labelRadius * cos((Math.PI * index) / 6)

            if (label.length > 1) {
                x += offsetForMultiDigitLabels
            }

            canvas.drawText(label, x.toFloat(), y.toFloat(), numberLabelPaint)
        }

        canvas.drawText(if (isAM) "AM" else "PM", offsetForMultiDigitLabels.toFloat(), 0.0f, amPmLabelPaint)
        canvas.restore()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // All other actions, including ACTION_DOWN, are consumed so that the gesture continues and
        // its ACTION_UP reaches this method; only the release selects.
        if(event == null || event.action != MotionEvent.ACTION_UP) {
            return true
        }

        val x = event.x.toDouble()
        val y = event.y.toDouble()

        // Let touches outside the view's frame fall through to the default handling
        val viewFrame = Rect()
        getDrawingRect(viewFrame)
        if (!viewFrame.contains(x.toInt(), y.toInt())) {
            return super.onTouchEvent(event)
        }

        // Convert the touch point to a clockwise angle measured from 12 o'clock
        val clockHandAngle = getClockwiseAngleFromPositiveYAxis(x, y)
        selectSection(clockHandAngle)
        return true
    }

    fun getOuterRadius(canvas: Canvas): Double {
        // Half the smaller side less the margin; for example, a 400×600 canvas gives 195.
        return if (canvas.width <= canvas.height) canvas.width / 2 - margin else canvas.height / 2 - margin
    }

    fun getClockwiseAngleFromPositiveYAxis(absX: Double, absY: Double): Double {
        // Moves the origin to the view centre and flips y so that it points up.
        val x = absX - width / 2
        val y = height / 2 - absY

        // For points level with the centre, the right side gives π/2, the left side 3π/2, and the
        // centre itself 0.
        if (y == 0.0) {
            return if (x > 0) Math.PI / 2 else if (x < 0) Math.PI * 3 / 2 else 0.0
        }

        // atan only returns values between -π/2 and π/2, so the quadrant is restored below: points
        // under the centre add π, and points above and to the left add 2π. For example, (-1, 1)
        // gives 7π/4, section 10; (1, -1) gives 3π/4, section 4; a point straight above gives 2π,
        // section 11.
        var angle = atan(x / y)

        if (x >= 0 && y < 0) {
            angle += Math.PI
        } else if (x <= 0 && y < 0) {
            angle += Math.PI
        } else if (x <= 0 && y > 0) {
            angle += (Math.PI * 2)
        }

        return angle
    }

    fun selectSection(angle: Double) {
        loop@ for (i in 0 until selectedSections.size) {
            // Both ends of each range are inclusive and the loop stops at the first match, so an
            // angle on a boundary, such as π/6, goes to the lower section.
            if (angle >= Math.PI * i / 6 && angle <= Math.PI * (i + 1) / 6) {
                // if not selected and the delegate doesn't allow a new selection, bail
                if (!selectedSections[i] && delegate != null && !delegate!!.shouldAllowNewSelection()) {
                    return
                }

                selectedSections[i] = !selectedSections[i]
                break@loop
            }
        }

        if (delegate != null) {
            // The delegate receives the same list object the view keeps, so it also sees later
            // toggles.
            delegate!!.didUpdateSelection(isAM, selectedSections)
        }

        invalidate()
    }
}
