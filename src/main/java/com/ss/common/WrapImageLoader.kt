/*
 * Sets up the shared Universal Image Loader with default settings on the first getInstance call
 * and then hands each image display to it. The application instance must already exist by that
 * first call.
 */
package com.ss.common

import android.widget.ImageView
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration

class WrapImageLoader private constructor() {

  companion object {
    private var inst: WrapImageLoader? = null

    fun getInstance(): WrapImageLoader {
      if (inst == null) {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(DefaultApplication.getInstance()))
        inst = WrapImageLoader()
      }
      return inst!!
    }
  }

  fun displayImage(url: String, imageView: ImageView) {
    ImageLoader.getInstance().displayImage(url, imageView)
  }
}
