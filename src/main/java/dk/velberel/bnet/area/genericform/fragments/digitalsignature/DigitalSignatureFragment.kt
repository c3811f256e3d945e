/*
 * Builds a signature pad inside the layout's container and wires the Clear and Accept buttons to
 * it. The pad records the finger's path into one Path, counts pen-downs and redraws on each touch
 * event. Accept renders that Path onto a new white bitmap and hands it to the callback set by
 * newInstance, which is the only place that callback is set.
 */
package dk.velberel.bnet.area.genericform.fragments.digitalsignature

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import dk.velberel.bnet.R
import dk.velberel.bnet.fragments.BaseFragment

/**
 * A pad to draw a signature on. Accept hands the drawing back as a bitmap (white background,
 * black strokes); Clear starts over. Accept on an empty pad does nothing.
 */
class DigitalSignatureFragment : BaseFragment() {

    interface OnSignatureDone {
        fun onSignatureAccepted(signature: Bitmap?)
    }

    private var onSignatureDone: OnSignatureDone? = null
    private lateinit var signaturePad: SignaturePad

    override fun getRealView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_digital_signature, container, false)!!
        signaturePad = SignaturePad(inflater.context)
        view.findViewById<FrameLayout>(R.id.digital_signature_pad_container)!!.addView(signaturePad)
        view.findViewById<View>(R.id.digital_signature_clear)!!.setOnClickListener { signaturePad.clear() }
        view.findViewById<View>(R.id.digital_signature_accept)!!.setOnClickListener {
            // Accept does nothing until at least one stroke has started, because isEmpty counts
            // pen-downs rather than ink on the pad.
            if (!signaturePad.isEmpty()) {
                onSignatureDone?.onSignatureAccepted(signaturePad.toBitmap())
            }
        }
        return view
    }

    override fun normalResume() {
    }

    /** The drawing surface: follows the finger with a stroked path. */
    class SignaturePad(context: Context) : View(context) {
        private val path = Path()
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            style = Paint.Style.STROKE
            // The stroke is 4 dp wide on any screen: at density 2.75 that is 11 pixels.
            strokeWidth = 4f * context.resources.displayMetrics.density
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
        }
        /**
         * Counts ACTION_DOWN events, so a single tap counts as a stroke even without any movement.
         */
        private var strokes = 0

        init {
            setBackgroundColor(Color.WHITE)
        }

        fun isEmpty() = strokes == 0

        fun clear() {
            path.reset()
            strokes = 0
            invalidate()
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            // Accepting DOWN keeps the pad receiving the MOVE and UP events of the same gesture;
            // any other action, such as a cancel, is declined and causes no redraw.
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Each touch starts a new subpath at the finger, so separate strokes are not
                    // joined by a line.
                    path.moveTo(event.x, event.y)
                    strokes++
                }
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> path.lineTo(event.x, event.y)
                else -> return false
            }
            invalidate()
            return true
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            canvas.drawPath(path, paint)
        }

        fun toBitmap(): Bitmap {
            // Bitmap creation needs a positive size, so a pad that has not been laid out yields a
            // 1 by 1 bitmap instead of failing.
            val bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // The view's background is not part of the path, so white is painted first to match
            // what the user saw.
            canvas.drawColor(Color.WHITE)
            canvas.drawPath(path, paint)
            return bitmap
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(onSignatureDone: OnSignatureDone): DigitalSignatureFragment {
            val fragment = DigitalSignatureFragment()
            fragment.onSignatureDone = onSignatureDone
            return fragment
        }
    }
}
