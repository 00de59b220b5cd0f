/*
 * Fades out the top of a scrolling list by drawing the children into an offscreen layer and then
 * drawing a vertical gradient over the top totalFadeHeightPx pixels with DST_IN. Rows above
 * gradientStartPx are erased, and rows between it and the mask's bottom edge fade back in.
 * animateToHeight moves the mask between 80dp and 320dp, and each animation frame goes through
 * updateFadeHeight, which rebuilds the shader and invalidates. In large mode, the target height is
 * requested by scroll direction, by touch crossings around the DOWN point, or by a drag that
 * starts inside the faded band. Keyboard callbacks force 80dp and later restore the remembered
 * large height, and isTouchAction mutes scroll-driven changes while a finger is down.
 */
package com.lorsario.xiangcai.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.recyclerview.widget.RecyclerView
import com.jjaa.common.layout.WrapRecyclerView
import dimens.dpToPx
import kotlin.math.abs

/**
 * 顶部渐变淡出的 RecyclerView（纯 dispatchDraw 实现）。
 *
 * 【核心机制】
 * 通过 SaveLayer 离屏合成 + PorterDuff.DST_IN 遮罩，在控件顶部区域实现平滑隐藏/恢复效果。
 *
 * 【关键数值逻辑】
 * gradientStart = fadeHeight - gradientHeight  （渐变起始坐标，最小为 0）
 * 当 fadeHeight 缩小时，gradientStart 减小，渐变覆盖更多内容 → 向上折叠效果
 *
 * 【高度切换】
 * 正常模式固定为 80dp；大模式为 320dp，可由滚动方向、触摸锚点交叉或键盘状态切换到 80dp/320dp。
 *
 * @see changeMode 循环切换模式
 * @see setFadeMode 指定模式切换
 * @see onKeyboardShow/onKeyboardHide 键盘状态监听
 */
class FadeTopRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : WrapRecyclerView(context, attrs) {

    companion object {
        private const val FADE_HEIGHT_NORMAL_DP = 80  // 正常模式高度
        private const val FADE_HEIGHT_LARGE_DP = 320  // 大模式高度
        private const val ANIMATION_DURATION = 150L   // 动画时长
        private const val TOUCH_SLOP_DP = 8          // 触摸锚点阈值
    }

    // =========================================
    // 【尺寸参数】
    // =========================================
    private val gradientHeightPx = dpToPx(context, 80)  // 渐变高度（drawRect 绘制范围）
    /**
     * Minimum distance from both anchorY and lastTriggeredY before a touch crossing counts.
     */
    private val touchSlopPx = dpToPx(context, TOUCH_SLOP_DP)  // touch slop
    /**
     * Checked against the distance from the previous MOVE, not from the DOWN point.
     */
    private val fadeDragSlopPx = dpToPx(context, 2)     // move 进入 FADE_DRAGGING 阈值
    /**
     * A DOWN counts as inside the band only if y ≤ totalFadeHeightPx − this; for example, a 320dp
     * mask gives a band of 0–290dp.
     */
    private val fadeAreaTop = dpToPx(context, 30)         // DOWN 时判断在区域内
    private val scrollSlopPx = dpToPx(context, 2)       // 滚动阀值
    /**
     * Bottom edge of the mask in px, written on every animation frame.
     */
    private var totalFadeHeightPx = gradientHeightPx    // 总高度（动画可变），默认等于渐变高度
    /**
     * Equals max(0, total − gradient); for example, 320dp − 80dp = 240dp, so the top 240dp is
     * fully hidden and 240–320dp fades in, while at 80dp it is 0.
     */
    private var gradientStartPx = 0                     // 当前渐变的起始坐标
    /**
     * Starts at -1, which never equals a computed start (≥ 0), so the first updateFadeHeight
     * rebuilds the shader.
     */
    private var lastGradientStart = -1                  // 上次渐变的起始坐标
    private var lastFadeHeight = -1                     // 上次渐变的总高度

    // =========================================
    // 【Paint 定义】
    // =========================================
    private val gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // DST_IN keeps the layer's pixels scaled by the gradient's alpha, so where the gradient is
        // transparent the list content is cleared.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)  // 遮罩模式
    }
    private val layerPaint = Paint()  // saveLayer 用的 Paint（默认无效果）

    // =========================================
    // 【临时对象】避免 onDraw 中创建
    // =========================================
    private val tempRect = RectF()

    // =========================================
    // 【可控】控件当前状态
    // =========================================
    private var currentMode = FadeMode.MODE_NORMAL  // 当前模式
    private var isKeyboardVisible = false           // 键盘是否可见
    private var isScrollListenerActive = true      // 滚动监听器是否激活
    private var isTouchAction = false           // 解决触摸时与滚动冲突问题
    /**
     * Makes the first anchor-mode MOVE only rebase lastTriggeredY instead of testing for a
     * crossing.
     */
    private var isFirstMoveAfterDown = true

    // =========================================
    // 【动画相关】
    // =========================================
    private var heightAnimator: ValueAnimator? = null  // 高度动画器
    private val interpolator = AccelerateDecelerateInterpolator()  // 缓动插值器（加速-减速）

    // =========================================
    // 【滑动追踪】
    // =========================================
    private var lastScrollDirection = 0      // 上次滚动方向（1向下 -1向上 0重置）
    /**
     * Non-null only while registered, so initScrollListener can use null as its already-added
     * check.
     */
    private var scrollListener: OnScrollListener? = null

    // =========================================
    // 【状态追踪】
    // =========================================
    private var currentFadeHeightDp = FADE_HEIGHT_NORMAL_DP  // 当前遮罩高度（dp）

    // =========================================
    // 【模式记忆】
    // =========================================
    private var pendingLargeFadeHeightDp = FADE_HEIGHT_LARGE_DP  // SHOW 模式阴影暂存高度

    // =========================================
    // 【触摸状态】
    // =========================================
    private var anchorY = 0f        // 锚点位置（move锚点参考）
    private var lastTriggeredY = 0f // 最后一次锚点（防抖: 跟锚点距离太近，不进入锚点检测）
    private var lastMoveY = 0f      // 上次move的位置（检测拖拽）
    private var touchState = TouchState.IDLE
    /**
     * The two flags alternate, so each direction triggers once until the finger crosses the other
     * way.
     */
    private var hasCrossedUp = false       // 向上交叉标志
    private var hasCrossedDown = false     // 向下交叉标志

    /**
     * applyCurrentMode animates from 80dp to 80dp, an unchanged value that updateFadeHeight
     * ignores, so updateShader must build the first shader. The listener added here stays inert in
     * normal mode because shouldProcessScroll checks the mode.
     */
    init {
        applyCurrentMode()
        updateShader()
        initScrollListener()
    }


    /**
     * DOWN leads to FADE_PENDING (inside the band) or NORMAL_TOUCH, PENDING moves to DRAGGING past
     * the slop, and UP or CANCEL returns to IDLE.
     */
    enum class TouchState {
        IDLE,       // 初始状态，等待DOWN
        FADE_PENDING,   // 可能是从遮罩阴影中拖拽，等待判断
        FADE_DRAGGING,  // 确定拖拽遮罩中（SHOW模式可拖拽区域）
        NORMAL_TOUCH // 普通触摸，传递给父类
    }

    /** 列表模式：正常/大列表 */
    enum class FadeMode {
        MODE_NORMAL, MODE_LARGE
    }

    // ==================== 公开 API ====================

    /**
     * 循环切换模式
     */
    fun changeMode() {
        val targetMode = if (currentMode == FadeMode.MODE_NORMAL) {
            FadeMode.MODE_LARGE
        } else {
            FadeMode.MODE_NORMAL
        }
        setFadeMode(targetMode)
    }

    /**
     * 指定模式切换
     */
    fun setFadeMode(mode: FadeMode) {
        // Repeating the current mode returns early, so the running animation is not restarted.
        if (currentMode == mode) return
        currentMode = mode
        applyCurrentMode()
    }

    /**
     * 根据当前模式应用高度
     */
    private fun applyCurrentMode() {
        // 正常模式不处理滚动监听
        if (currentMode == FadeMode.MODE_NORMAL) {
            removeScrollListener()
            animateToHeight(FADE_HEIGHT_NORMAL_DP)
            return
        }
        // large 模式高度固定（在键盘弹出的时候除外）
        initScrollListener()
        // Large mode with the keyboard showing still opens at 80dp; pendingLargeFadeHeightDp is
        // not touched, so hiding the keyboard can grow the mask afterwards.
        val targetHeightDp = if (!isKeyboardVisible) FADE_HEIGHT_LARGE_DP else FADE_HEIGHT_NORMAL_DP

        animateToHeight(targetHeightDp)
    }

    /**
     * 键盘弹出回调
     * 遮罩高度收回到正常高度
     */
    fun onKeyboardShow() {
        isKeyboardVisible = true
        // pendingLargeFadeHeightDp is left unchanged so onKeyboardHide can return to it.
        if (currentFadeHeightDp != FADE_HEIGHT_NORMAL_DP) {
            animateToHeight(FADE_HEIGHT_NORMAL_DP)
        }
    }

    /**
     * 键盘隐藏回调
     * 大模式下恢复暂存的高度
     */
    fun onKeyboardHide() {
        isKeyboardVisible = false
        // Restores only when the mask sits at 80dp; for example, a mask at 320dp drops to 80dp on
        // show, and on hide pending 320 brings it back.
        if (currentMode == FadeMode.MODE_LARGE && currentFadeHeightDp == FADE_HEIGHT_NORMAL_DP) {
            animateToHeight(pendingLargeFadeHeightDp)
        }
    }

    /**
     * 目标高度变化时，同步改变高度
     */
    private fun triggerHeightChange(targetDp: Int) {
        // Repeated requests for the same destination are dropped, so same-direction events don't
        // restart the animation.
        if (targetDp != currentFadeHeightDp) {
            val isLarge = currentMode == FadeMode.MODE_LARGE
            if (isLarge && !isKeyboardVisible) {
                pendingLargeFadeHeightDp = targetDp
            }
            animateToHeight(targetDp)
        }
    }

    /**
     * 动画改变高度（直接设置目标值）
     */
    private fun animateToHeight(targetDp: Int) {
        // Only one animator writes totalFadeHeightPx; the next one starts from the current frame,
        // so reversing at 200px runs 200→80dp smoothly.
        heightAnimator?.cancel()
        val targetPx = dpToPx(context, targetDp)

        heightAnimator = ValueAnimator.ofInt(totalFadeHeightPx, targetPx).apply {
            duration = ANIMATION_DURATION
            this.interpolator = this@FadeTopRecyclerView.interpolator
            addUpdateListener { animation ->
                updateFadeHeight(animation.animatedValue as Int)
            }
            start()
        }
        currentFadeHeightDp = targetDp
    }

    /**
     * 更新遮罩高度
     */
    private fun updateFadeHeight(newHeight: Int) {
        if (newHeight == totalFadeHeightPx) return
        totalFadeHeightPx = newHeight
        // Clamped so the gradient never starts above the view's top edge.
        gradientStartPx = (totalFadeHeightPx - gradientHeightPx).coerceAtLeast(0)
        // 性能优化：只在渐变参数变化时更新 shader
        if (gradientStartPx != lastGradientStart || totalFadeHeightPx != lastFadeHeight) {
            updateShader()
            lastGradientStart = gradientStartPx
            lastFadeHeight = totalFadeHeightPx
        }

        // Triggers dispatchDraw, which draws with the rebuilt shader.
        invalidate()
    }

    private fun updateShader() {
        // Runs from alpha 0 at gradientStartPx to opaque at totalFadeHeightPx; CLAMP keeps
        // everything above the start transparent, which hides those rows completely.
        gradientPaint.shader = LinearGradient(
            0f, gradientStartPx.toFloat(), 0f, totalFadeHeightPx.toFloat(), intArrayOf(
                Color.TRANSPARENT, Color.WHITE
            ), null, Shader.TileMode.CLAMP
        )
    }

    /**
     * 初始化滚动监听
     */
    private fun initScrollListener() {
        if (scrollListener != null) return
        scrollListener = object : OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // Each callback must move at least 2dp; smaller deltas neither trigger a change
                // nor update lastScrollDirection.
                if (shouldProcessScroll(dy) && abs(dy) >= scrollSlopPx) {
                    val currentDirection = if (dy > 0) 1 else -1
                    // Only a change of direction triggers: dy > 0 requests 320dp and dy < 0
                    // requests 80dp, so deltas of 5 then 7 trigger once.
                    if (currentDirection != lastScrollDirection) {
                        lastScrollDirection = currentDirection
                        triggerHeightChange(if (dy > 0) FADE_HEIGHT_LARGE_DP else FADE_HEIGHT_NORMAL_DP)
                    }
                }
            }
        }
        scrollListener?.let {
            addOnScrollListener(it)
        }
    }

    /**
     * 判断是否处理滚动
     */
    private fun shouldProcessScroll(dy: Int): Boolean {
        // isTouchAction blocks changes during a touch, but once UP clears it, fling callbacks
        // count again.
        return dy != 0 && isScrollListenerActive && !isTouchAction && currentMode == FadeMode.MODE_LARGE && !isKeyboardVisible
    }

    /**
     * 移除滚动监听
     */
    private fun removeScrollListener() {
        scrollListener?.let { removeOnScrollListener(it) }
        scrollListener = null
    }

    // ==================== 触摸事件处理==================


    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // DOWN, MOVE, UP and CANCEL pass through the handlers below, and other actions such as
        // extra pointers go straight to the parent.
        return when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> handleDown(ev)
            MotionEvent.ACTION_MOVE -> handleMove(ev)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> handleUp(ev)
            else -> super.dispatchTouchEvent(ev)
        }
    }

    private fun handleDown(ev: MotionEvent): Boolean {
        resetTouchState()

        // A DOWN inside the band is consumed without reaching RecyclerView, and returning true
        // keeps the rest of the gesture coming here.
        return if (isInFadeArea(ev)) {
            enterFadePending(ev)
            true
        } else {
            touchState = TouchState.NORMAL_TOUCH
            // Records the anchor (large mode, keyboard hidden) before RecyclerView sees the DOWN.
            handleTouchForAnchor(ev)
            super.dispatchTouchEvent(ev)
        }
    }

    private fun enterFadePending(ev: MotionEvent) {
        touchState = TouchState.FADE_PENDING
        anchorY = ev.y
        lastTriggeredY = ev.y
        lastMoveY = ev.y
        isTouchAction = true
    }

    /**
     * 是否在阴影区域内（只能是 SHOW 模式）
     * 只需要 down 跟阴影的高度进行判断（并且可滑动）
     */
    private fun isInFadeArea(ev: MotionEvent): Boolean {
        // Applies only in large mode with a destination other than 80dp; for example, 320dp at 3x
        // density gives 960px − 90px, so y ≤ 870 qualifies.
        return when {
            currentMode == FadeMode.MODE_LARGE && currentFadeHeightDp != FADE_HEIGHT_NORMAL_DP -> {
                // 仅在阴影区域响应
                ev.y <= (totalFadeHeightPx - fadeAreaTop)
            }

            else -> false
        }
    }

    private fun handleMove(ev: MotionEvent): Boolean {
        return when (touchState) {
            TouchState.FADE_PENDING, TouchState.FADE_DRAGGING -> {
                handleFadeMove(ev)
            }

            TouchState.IDLE -> {
                super.dispatchTouchEvent(ev)
            }

            TouchState.NORMAL_TOUCH -> {
                handleTouchForAnchor(ev)
                super.dispatchTouchEvent(ev)
            }
        }
    }

    /**
     * 处理遮罩移动
     */
    private fun handleFadeMove(ev: MotionEvent): Boolean {
        val currentY = ev.y
        val dy = currentY - lastMoveY

        // With a 6px slop, a move from 500 to 490 (dy = −10) starts the drag and requests 320dp.
        // The fake DOWN then lets RecyclerView begin its gesture at this point, and this move is
        // not forwarded.
        if (touchState == TouchState.FADE_PENDING && abs(dy) > fadeDragSlopPx) {
            touchState = TouchState.FADE_DRAGGING
            handleFirstFadeDrag(dy)
            dispatchFakeDown(ev)
            lastMoveY = currentY
            return true
        }

        if (touchState == TouchState.FADE_DRAGGING) {
            // Crossings are measured against the DOWN position while every move is forwarded, so
            // the list scrolls as the mask changes.
            checkCrossAnchor(currentY)
            lastMoveY = currentY
            return super.dispatchTouchEvent(ev)
        }

        // Pending moves within the slop are swallowed, and RecyclerView sees nothing.
        return true
    }

    /**
     * 分发假DOWN：让父类从当前触摸位置开始处理后续事件
     */
    private fun dispatchFakeDown(ev: MotionEvent) {
        // Copies the current move with only its action changed, and recycles the copy after
        // dispatch because it came from obtain.
        val fakeDown = MotionEvent.obtain(ev).apply { action = MotionEvent.ACTION_DOWN }
        super.dispatchTouchEvent(fakeDown)
        fakeDown.recycle()
    }

    /**
     * 处理遮罩区首次拖拽
     * dy > 0（向下拉）：切换到正常高度；否则切换到大高度
     */
    private fun handleFirstFadeDrag(dy: Float) {
        // A downward first drag shrinks the mask to 80dp; any other direction grows it to 320dp.
        if (dy > 0) { // 向下拉
            triggerHeightChange(FADE_HEIGHT_NORMAL_DP)
        } else {
            triggerHeightChange(FADE_HEIGHT_LARGE_DP)
        }
    }


    private fun handleUp(ev: MotionEvent): Boolean {
        // Clears isTouchAction before UP reaches RecyclerView, so the fling that follows drives
        // scroll-based height changes.
        resetTouchState()
        return super.dispatchTouchEvent(ev)
    }

    private fun resetTouchState() {
        touchState = TouchState.IDLE
        anchorY = 0f
        lastTriggeredY = 0f
        lastMoveY = 0f
        hasCrossedUp = false
        hasCrossedDown = false
        isFirstMoveAfterDown = true
        isTouchAction = false
    }

    /**
     * 触摸锚点处理：只通过交叉锚点改变高度
     */
    private fun handleTouchForAnchor(ev: MotionEvent) {
        // 仅 SHOW 模式（键盘弹出除外）启用锚点检测，其他模式跳过
        if (currentMode != FadeMode.MODE_LARGE || isKeyboardVisible) return
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                anchorY = ev.y
                lastTriggeredY = ev.y
                isFirstMoveAfterDown = true   // 重置首帧标记
                isTouchAction = true
            }

            MotionEvent.ACTION_MOVE -> {
                // The first MOVE usually jumps from the DOWN point, so it only resets the debounce
                // base.
                if (isFirstMoveAfterDown) {
                    isFirstMoveAfterDown = false
                    lastTriggeredY = ev.y  // 设置基准点
                    return
                }
                // 防抖：确保移动距离足够
                if (abs(ev.y - lastTriggeredY) < touchSlopPx) return
                checkCrossAnchor(ev.y)
            }
        }
    }

    private fun checkCrossAnchor(currentY: Float) {
        // With anchor 500 and a 24px slop, moving to 470 gives dy = −30 and grows the mask to
        // 320dp. Further upward moves are ignored, while moving to 530 (+30) shrinks it to 80dp.
        val dy = currentY - anchorY
        // 移动距离不足阈值返回，防抖
        if (abs(dy) < touchSlopPx) return

        when {
            dy < 0 && !hasCrossedUp -> onCrossUp(currentY)
            dy > 0 && !hasCrossedDown -> onCrossDown(currentY)
        }
    }

    /**
     * 向上穿过锚点（手指向上，dy < 0）
     */
    private fun onCrossUp(currentY: Float) {
        triggerHeightChange(FADE_HEIGHT_LARGE_DP)
        hasCrossedUp = true
        hasCrossedDown = false
        lastTriggeredY = currentY
    }

    /**
     * 向下穿过锚点（手指向下，dy > 0）
     */
    private fun onCrossDown(currentY: Float) {
        triggerHeightChange(FADE_HEIGHT_NORMAL_DP)
        hasCrossedDown = true
        hasCrossedUp = false
        lastTriggeredY = currentY
    }

    // ==================== 绘制相关 ====================

    override fun dispatchDraw(canvas: Canvas) {
        // The offscreen layer makes DST_IN affect only this view's children, not what lies behind
        // the view; restoreToCount composites the result back.
        val saveCount = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), layerPaint)
        super.dispatchDraw(canvas)
        // A zero-height mask draws nothing, so the content stays fully visible.
        if (totalFadeHeightPx > 0) {
            tempRect.set(0f, 0f, width.toFloat(), totalFadeHeightPx.toFloat())
            canvas.drawRect(tempRect, gradientPaint)
        }
        canvas.restoreToCount(saveCount)
    }

    // ==================== 生命周期 ====================

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Undoes onDetachedFromWindow: the shader and the scroll listener come back, and a height
        // animation cancelled there runs on to its target.
        updateShader()
        initScrollListener()
        animateToHeight(currentFadeHeightDp)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops frame updates; totalFadeHeightPx stays at the cancelled frame while
        // currentFadeHeightDp keeps the target.
        heightAnimator?.cancel()
        removeScrollListener()
        gradientPaint.shader = null
    }
}
