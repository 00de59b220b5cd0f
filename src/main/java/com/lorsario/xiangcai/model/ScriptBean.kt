/*
 * Script entity that can travel in intents and route extras as a Parcelable. writeToParcel and
 * createFromParcel must handle the seven fields in the same order and with the same types.
 */
package com.lorsario.xiangcai.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 剧本实体
 */
data class ScriptBean(var id: String?,//id
                      var name: String?,//名字
                      var intro: String?,//简介
                      var img_url: String?,//背景图
                      var smallUrl: String?,//缩略图
                      var follow: Int,//1 已喜欢
                      var msg_num: String?//消息数
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(intro)
        dest.writeString(img_url)
        dest.writeString(smallUrl)
        // follow is the only Int, so it is written with writeInt here and read with readInt at the
        // matching sixth read.
        dest.writeInt(follow)
        dest.writeString(msg_num)
    }

    /**
     * Named CREATOR, the companion becomes the static CREATOR field that Android looks up when
     * unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<ScriptBean> {
        override fun createFromParcel(parcel: Parcel): ScriptBean {
            return ScriptBean(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readInt(), parcel.readString())
        }

        override fun newArray(size: Int): Array<ScriptBean?> {
            return arrayOfNulls(size)
        }
    }
}
