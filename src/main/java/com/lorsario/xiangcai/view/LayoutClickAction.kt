/*
 * Lambda taking a LinearLayout whose body is empty, so calling it does nothing.
 */
package com.lorsario.xiangcai.view

import android.widget.LinearLayout

val LayoutClickAction: (LinearLayout) -> Unit = { }
