/*
 * Shows an optional intro carousel before the main screen. The remotely configured welcome_page
 * value is a semicolon-separated list of image URLs. Each URL becomes one ViewPager2 page loaded
 * through WrapImageLoader, and the TabLayout gets one tab per page. The start button appears once
 * the last page is selected and opens MainActivity.
 */
package com.ss.future

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.ss.common.WrapImageLoader
import configs.RemoteConfig

class WelcomeActivity  : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_welcome)
        val url = RemoteConfig().getString(RemoteConfig.WELCOME_PAGE)
        // An empty value means there is no carousel: open MainActivity at once and finish so Back
        // does not return here, and return to skip all view setup below.
        if (url.isEmpty()) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
            return
        }

        val btnStart = findViewById<View>(R.id.btn_start)

        btnStart.setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }

        // For example "a.png;b.png;c.png" gives three pages; a trailing ";" adds an empty entry
        // that still counts as a page.
        val urls = url.split(";")
        val pager: ViewPager2 = findViewById(R.id.pager)
        val tabs: TabLayout = findViewById(R.id.tabs)

        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // With three URLs the button shows at position 2; nothing hides it again, so
                // paging back leaves it visible.
                if (position == urls.size - 1)
                    btnStart.visibility = View.VISIBLE
            }
        })
        pager.adapter = object :
            BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_welcome, urls.toMutableList()) {
            override fun convert(helper: BaseViewHolder, imageUrl: String) {
                WrapImageLoader.getInstance().displayImage(
                    imageUrl,
                    helper.getView<ImageView>(R.id.welcome_imageView)
                )
            }
        }

        // The empty configurator gives tabs no text or icon; attach needs the adapter already set
        // so it can create one tab per page.
        TabLayoutMediator(
            tabs, pager
        ) { tab: TabLayout.Tab, position: Int -> }.attach()
    }

}
