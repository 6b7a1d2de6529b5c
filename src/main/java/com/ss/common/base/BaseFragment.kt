/*
 * Base fragment that records when its view is destroyed, gives subclasses a back-press hook and
 * logs messages under the concrete class name.
 */
package com.ss.common.base

import android.content.Context
import androidx.fragment.app.Fragment
import com.ss.common.Logger

abstract class BaseFragment : Fragment() {

  protected var destroyed: Boolean = false

  override fun onDestroyView() {
    super.onDestroyView()
    destroyed = true
  }

  /**
   * Throws a NullPointerException if called while the fragment is not attached to a host.
   */
  override fun getContext(): Context {
    return super.getContext()!!
  }

  open fun onBackPressed(): Boolean {
    return false
  }

  protected fun log(msg: String) {
    Logger.d(this.javaClass.simpleName, msg)
  }
}
