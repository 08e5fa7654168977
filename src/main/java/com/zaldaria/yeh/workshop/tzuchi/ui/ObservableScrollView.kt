/*
 * Reports the life cycle of a vertical scroll to a listener: when it starts, each step while a
 * finger is down, when it stops (with vertical velocity), whether the content overflows the view,
 * and changes in content height. Touch interception and onTouchEvent share the touching flag and
 * fire the start report once per gesture. On release, a slow gesture stops at once, while a fling
 * posts a task that polls every 40 ms on hasScrolled, which onScrollChanged sets, until a poll
 * sees no movement. The scrollEnabled flag gates interception and scrollTo, and onLayout turns it
 * off for the layout pass.
 */
package com.zaldaria.yeh.workshop.tzuchi.ui

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.annotation.Keep
import app.util.crash.CrashReporter
import kotlin.math.abs

class ObservableScrollView(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs, 0) {

    var settleTask: Runnable? = null
    /**
     * Set when a new touch arrives during settle polling with no animator running; the next poll
     * clears it and ends polling without a stop report, so one start/stop pair spans both touches.
     */
    var cancelPending = false
    /**
     * If set when a new touch arrives, it is cancelled and dropped instead of setting
     * cancelPending.
     */
    var scrollAnimator: ObjectAnimator? = null
    /**
     * True from the start report until the stop report; onScrolled fires only while it is true.
     */
    var touching = false

    private var hasScrolled = false
    /**
     * Summed absolute movement since ACTION_DOWN, used to decide whether a gesture is mostly
     * horizontal.
     */
    private var totalDeltaX = 0.0f
    private var totalDeltaY = 0.0f
    private var lastX = 0.0f
    private var lastY = 0.0f
    private var scrollEnabled = true
    /**
     * Starts true, so the first layout where the content does not overflow still reports false.
     */
    private var wasAtBottom = true

    /**
     * Gets movement only from ACTION_MOVE in onTouchEvent and is cleared after each release.
     */
    private val velocityTracker = VelocityTracker.obtain()

    var onContentHeightChangedListener: ContentHeightListener? = null
    var onScrollListener: ScrollListener? = null

    /**
     * Updated only while a height listener is set, so the first report after setting one compares
     * against 0 if no earlier report was made.
     */
    private var contentHeight = 0

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (!scrollEnabled) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN ->  {
                totalDeltaX = 0.0f
                totalDeltaY = 0.0f
                lastX = event.x
                lastY = event.y
            }

            MotionEvent.ACTION_MOVE ->  {
                val x = event.x
                val y = event.y
                // Moves of (3,1) then (2,4) give totals of 5 and 5, which is not mostly
                // horizontal, so the event goes on to super.
                totalDeltaX += abs(x - lastX)
                totalDeltaY += abs(y - lastY)
                lastX = x
                lastY = y
                // Mostly horizontal gestures are left to the children
                if (totalDeltaX > totalDeltaY) return false
            }
        }
        // An IllegalArgumentException from super is logged and counted as not intercepted.
        var result = false
        try {
            result = super.onInterceptTouchEvent(event)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            CrashReporter.logException(e)
        }
        // An intercepted event gets the same start handling as ACTION_DOWN in onTouchEvent.
        if (result) {
            if (touching) {
                if (scrollAnimator == null) {
                    cancelPending = true
                } else {
                    scrollAnimator!!.cancel()
                    scrollAnimator = null
                }
            } else {
                touching = true
                onScrollListener?.onScrollStarted(this, scrollX, scrollY)
            }
        }
        return result
    }



    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Scrolling is suppressed while the layout pass runs
        val wasScrollEnabled = scrollEnabled
        scrollEnabled = false
        super.onLayout(changed, left, top, right, bottom)
        scrollEnabled = wasScrollEnabled
        val childCount = childCount
        if (childCount > 0) {
                    val childHeight = getChildAt(0).height
                    if (childHeight != contentHeight) {
                        if (onContentHeightChangedListener != null) {
                            onContentHeightChangedListener!!.onContentHeightChanged(this, contentHeight, childHeight)
                            contentHeight = childHeight
                        }
                    }

        }
        // True when the child's bottom plus padding and bottom margin passes the view height, e.g.
        // 1200 + 16 + 0 > 800.
        val isAtBottom = if (!scrollEnabled || childCount == 0) {
            false
        }
        else {
            val view: View = getChildAt(0)
            val offset =
                (view.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
            (view.bottom + paddingBottom + offset) > height
        }
        // The listener hears only about transitions, not every layout.
        if (isAtBottom != wasAtBottom) {
             onScrollListener?.onBottomStateChanged(this, isAtBottom)
        }
        wasAtBottom = isAtBottom
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        var result = false
        try {
            result = super.onTouchEvent(event)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            CrashReporter.logException(e)
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> if (touching) {
                if (scrollAnimator == null) {
                    cancelPending = true
                } else {
                    scrollAnimator!!.cancel()
                    scrollAnimator = null
                }
            } else {
                touching = true
                onScrollListener?.onScrollStarted(this, scrollX, scrollY)
            }
            MotionEvent.ACTION_MOVE ->  velocityTracker.addMovement(event)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->  {
                cancelPending = false
                // With units of 1 the velocity is in pixels per millisecond, so the 0.1 threshold
                // is 100 pixels per second.
                velocityTracker.computeCurrentVelocity(1)
                val velocityY = velocityTracker.yVelocity
                if (abs(velocityY) < 0.1) {
                    touching = false
                    onScrollListener?.onScrollStopped(this, scrollX, scrollY, velocityTracker.yVelocity)
                } else {
                    // Cleared so that only scrolling after the release keeps the polling going.
                    hasScrolled = false
                    // Polls until no further scroll happened within the delay, then reports the stop
                    settleTask = object : Runnable {
                        override fun run() {
                            if (cancelPending) {
                                cancelPending = false
                            } else if (!hasScrolled) {
                                touching = false
                                onScrollListener?.onScrollStopped(this@ObservableScrollView, scrollX, scrollY, velocityY)
                            } else {
                                hasScrolled = false
                                // Each poll that saw movement reposts the same task for another 40
                                // ms.
                                postDelayed(settleTask, 40)
                            }
                        }
                    }
                    postDelayed(settleTask, 40)
                }
                // Cleared so the next gesture's velocity starts fresh.
                velocityTracker.clear()
            }
        }
        return result
    }

    @Keep
    fun getAnimatorScrollY(): Int {
        return scrollY
    }

    @Keep
    fun setAnimatorScrollY(scrollY: Int) {
        // The horizontal offset is always set to 0, and the call does nothing while scrolling is
        // disabled.
        scrollTo(0, scrollY)
    }

    interface ContentHeightListener {
        fun onContentHeightChanged(view: ObservableScrollView, oldContentHeight: Int, newContentHeight: Int)
    }

    interface ScrollListener {
        fun onScrollStarted(view: ObservableScrollView, x: Int, y: Int)

        fun onScrolled(view: ObservableScrollView, x: Int, y: Int)

        fun onScrollStopped(view: ObservableScrollView, x: Int, y: Int, velocityY: Float)

        fun onBottomStateChanged(view: ObservableScrollView, isBottom: Boolean)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        if (touching) {
            onScrollListener?.onScrolled(this, l, t)
        }
        // Set even when not touching, so flings and animations also keep settle polling alive.
        hasScrolled = true
    }

    override fun scrollTo(x: Int, y: Int) {
        // While disabled, including during onLayout, any scrollTo request is dropped.
        if (scrollEnabled) {
            super.scrollTo(x, y)
        }
    }
}
