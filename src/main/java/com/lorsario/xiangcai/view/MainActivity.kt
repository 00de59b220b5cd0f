/*
 * Main screen that inflates its binding and, on a fresh start, places the fragment from
 * LibraryFragment.create() in fl_container.
 */
package com.lorsario.xiangcai.view

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.lorsario.xiangcai.R
import com.lorsario.xiangcai.databinding.ActivityMainBinding
import com.lorsario.xiangcai.view.fragment.LibraryFragment

/**
 * 首页
 */
class MainActivity : FragmentActivity() {

    lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding is inflated before setContentView so that its root becomes the content view.
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // After a restore the fragment manager brings the library back itself.
        if (savedInstanceState == null) {
            // replace removes any fragment already in fl_container before adding the new one.
            supportFragmentManager.beginTransaction()
                .replace(R.id.fl_container, LibraryFragment.create())
                .commit()
        }
    }
}
