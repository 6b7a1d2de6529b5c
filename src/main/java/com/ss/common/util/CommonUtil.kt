package com.ss.common.util

import kotlin.random.Random

object CommonUtil {

  /** A random int in [min, max). */
  fun getRandom(max: Int, min: Int): Int {
    return Random.nextInt(min, max)
  }
}
