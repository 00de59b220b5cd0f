/*
 * Forwards toasts to ToastUtils and keeps the signed-in user in a single LiveData held by the
 * UserManager singleton.
 */
package helper

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.lorsario.xiangcai.model.UserInfo

object ToastHelper {
    fun show(msg: CharSequence?) = utils.ToastUtils.show(msg)
}

/** The signed-in user; logged in = user info loaded. */
class UserManager private constructor() {
    @get:JvmName("getUserInfoLiveData")
    val userInfo = MutableLiveData<UserInfo?>()

    fun getUserInfo(): UserInfo? = userInfo.value

    fun setUserInfo(info: UserInfo?) {
        // setValue works only on the main thread, so other threads post the value instead. Until
        // the main looper runs, getUserInfo still returns the old value.
        if (Looper.myLooper() == Looper.getMainLooper()) userInfo.value = info else userInfo.postValue(info)
    }

    fun clear() = setUserInfo(null)

    companion object {
        val instance = UserManager()
    }
}
