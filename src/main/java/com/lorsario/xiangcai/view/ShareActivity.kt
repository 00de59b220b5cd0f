/*
 * Shows the image whose URL arrives in the "url" extra and saves what is displayed as a PNG. The
 * save button calls savePicPermissions, which builds one AndroidAopJoinPoint on first use and runs
 * it. That join point names the suffixed method holding the real body. The body turns the shown
 * drawable, or the view itself, into a bitmap and writes it under the app's Pictures directory.
 */
package com.lorsario.xiangcai.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Environment
import androidx.core.graphics.drawable.toBitmap
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint
import com.jjaa.common.basic.BaseViewModel
import com.lorsario.xiangcai.BaseAppBVMActivity
import com.lorsario.xiangcai.aop.annotations.SingleClick
import com.lorsario.xiangcai.databinding.ActivityShareBinding
import extension.click
import utils.ToastUtils
import java.io.File
import java.io.FileOutputStream

/**
 * 分享图片页面
 */
@Route(path = "/app/ShareActivity")
class ShareActivity : BaseAppBVMActivity<ActivityShareBinding, BaseViewModel>(ActivityShareBinding::inflate) {

    /**
     * Volatile so the double-checked creation in savePicPermissions hands other threads a fully
     * built join point.
     */
    @Volatile
    private var savePicAopInvoker: AndroidAopJoinPoint? = null

    override fun createViewModel(): BaseViewModel {
        return BaseViewModel()
    }

    override fun initView(savedInstanceState: Bundle?) {
        Glide.with(this).load(intent.getStringExtra("url")).into(binding.ivPic)
        binding.btnSave.click { savePicPermissions() }
    }

    override fun initData() {
    }

    @SingleClick
    fun savePicPermissions() {
        // Checked again under the lock so two concurrent callers still build only one join point.
        if (savePicAopInvoker == null) {
            synchronized(this) {
                if (savePicAopInvoker == null) {
                    savePicAopInvoker = AndroidAopJoinPoint(
                        "com_lorsario_xiangcai_view_ShareActivity\$InvokeSavePicPermissions",
                        ShareActivity::class.java,
                        "savePicPermissions",
                        "savePicPermissions\$\$a728f14555d4472937b38c78b1b752a2\$\$AndroidAOP",
                        false,
                        this
                    ).apply {
                        setCutMatchClassNames(emptyArray())
                        setArgClasses(emptyArray())
                        setParamNames(emptyArray())
                        // No arguments and a void return, matching the suffixed method below.
                        setReturnClass(Void.TYPE)
                        setInvokeMethod(SharePicPermissionInvoker(), false)
                    }
                }
            }
        }
        savePicAopInvoker?.joinPointExecute(arrayOf(), null)
    }

    // The app's own Pictures dir needs no storage permission.
    fun `savePicPermissions$$a728f14555d4472937b38c78b1b752a2$$AndroidAOP`() {
        val pic = binding.ivPic
        val drawable = pic.drawable
        val bitmap = if (drawable != null) {
            // Intrinsic sizes are -1 for drawables that have none; the floor of 1 keeps toBitmap
            // from getting an invalid size.
            drawable.toBitmap(drawable.intrinsicWidth.coerceAtLeast(1), drawable.intrinsicHeight.coerceAtLeast(1))
        } else {
            // Before layout the view is 0×0, so this gives a blank 1×1 bitmap instead of an
            // exception from createBitmap.
            Bitmap.createBitmap(pic.width.coerceAtLeast(1), pic.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
                .also { pic.draw(Canvas(it)) }
        }
        // getExternalFilesDir returns null when external storage is unavailable; internal
        // files/Pictures is used then.
        val dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: File(filesDir, "Pictures")
        dir.mkdirs()
        // The timestamp name keeps each save separate, use closes the stream even if compress
        // throws, and PNG ignores the quality value.
        FileOutputStream(File(dir, "share_${System.currentTimeMillis()}.png")).use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        ToastUtils.show("保存成功")
    }
}
