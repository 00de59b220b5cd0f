// Stand-in for the ShapeView library's ShapeFrameLayout (shape backgrounds from attributes): a plain FrameLayout.
package com.hjq.shape.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class ShapeFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
