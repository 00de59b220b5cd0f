/*
 * Round-trips a GiftBean through a Parcel and checks the local image lookup by gift name.
 */
package com.lorsario.xiangcai

import android.os.Parcel
import com.lorsario.xiangcai.model.GiftBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class GiftTest : AppTest() {
    @Test
    fun parcelAndLocalImage() {
        val gift = GiftBean(5, "玫瑰", "10", "99", "一朵玫瑰", "http://x/5.png", "100", true, "88")
        val p = Parcel.obtain()
        gift.writeToParcel(p, 0)
        // The position is rewound to the start; otherwise reading would begin after the written
        // data.
        p.setDataPosition(0)
        assertEquals(gift, GiftBean.createFromParcel(p))
        p.recycle()
        val ctx = RuntimeEnvironment.getApplication()
        assertEquals(R.mipmap.lw_pic05, gift.getLocalResId(ctx, "玫瑰"))
        // A name with no local image yields null.
        assertNull(gift.getLocalResId(ctx, "石头"))
    }
}
