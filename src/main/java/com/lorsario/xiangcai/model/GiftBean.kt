/*
 * Holds one gift's data and passes it between Android components as a Parcelable: writeToParcel
 * writes the fields in a fixed order, and CREATOR reads them back in that same order. It also maps
 * a gift name to a local mipmap image, where getLocalResName picks the resource name and
 * getLocalResId turns it into an ID.
 */
package com.lorsario.xiangcai.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

/**
 * 礼物实体
 */
data class GiftBean(var id:Int,//id
                    var name:String,//名字
                    var intimacy:String,//亲密度
                    var coin:String,//价值
                    var text:String,//描述
                    var img_url:String,//图片地址
                    var user_coin:String,//用户剩余香豆
                    var selected:Boolean,//是否选中
                    var scriptFinalIntimacy:String?//脚本的最终亲密度
):Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the read order in createFromParcel exactly. Adding or reordering
     * a field here without the same change there shifts every later value. selected is written as
     * 1 or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
        dest.writeString(intimacy)
        dest.writeString(coin)
        dest.writeString(text)
        dest.writeString(img_url)
        dest.writeString(user_coin)
        dest.writeInt(if (selected) 1 else 0)
        dest.writeString(scriptFinalIntimacy)
    }

    companion object CREATOR : Parcelable.Creator<GiftBean> {
        /**
         * The !! assumes the six strings were written non-null, which matches their non-null
         * properties. scriptFinalIntimacy stays nullable.
         */
        override fun createFromParcel(parcel: Parcel): GiftBean {
            val id = parcel.readInt()
            val name = parcel.readString()!!
            val intimacy = parcel.readString()!!
            val coin = parcel.readString()!!
            val text = parcel.readString()!!
            val img_url = parcel.readString()!!
            val user_coin = parcel.readString()!!
            val selected = parcel.readInt() != 0
            val scriptFinalIntimacy = parcel.readString()
            return GiftBean(id, name, intimacy, coin, text, img_url, user_coin,selected,scriptFinalIntimacy)
        }

        override fun newArray(size: Int): Array<GiftBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * 获取对应文件中图片的资源ID
     */
    fun getLocalResId(context: Context, name: String?): Int? {
        // Returns null for a null name or an unmapped name. For a name such as 玫瑰, it looks up
        // mipmap lw_pic05 in the app's package, and getIdentifier gives 0 rather than null if that
        // image is missing.
        if (name == null) return null
        val resName = getLocalResName(name)
        return if (resName == null) null else context.resources.getIdentifier(resName, "mipmap", context.packageName)
    }

    /**
     * 礼物对应的图片名称
     */
    fun getLocalResName(name: String): String? {
        return when (name) {
            "玩偶" -> "lw_pic03"
            "许愿瓶" -> "lw_pic04"
            "皇冠" -> "lw_pic06"
            "玫瑰" -> "lw_pic05"
            "情书" -> "lw_pic07"
            "饮料" -> "lw_pic13"
            "水晶球" -> "lw_pic09"
            "钻戒" -> "lw_pic01"
            "跑车" -> "lw_pic14"
            "礼物" -> "lw_pic08"
            "直升机" -> "lw_pic16"
            "蝴蝶" -> "lw_pic15"
            "耳机" -> "lw_pic10"
            "爱心" -> "lw_pic02"
            "鲸鱼" -> "lw_pic12"
            "甜品" -> "lw_pic11"
            else -> null
        }
    }

}
