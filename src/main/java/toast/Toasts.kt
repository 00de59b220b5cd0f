/*
 * Two more names that pass a message straight to utils.ToastUtils.
 */
package toast

object ToastHelper {
    fun show(msg: CharSequence?) = utils.ToastUtils.show(msg)
}

object ToastUtil {
    fun show(msg: CharSequence?) = utils.ToastUtils.show(msg)
}
