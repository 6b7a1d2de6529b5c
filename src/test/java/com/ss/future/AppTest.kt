/*
 * Robolectric tests for the start flow, push notifications, remote settings and the base fragment,
 * plus top-level helpers that the other test files in this package also use. A test that depends
 * on settings first calls remote, which writes a properties file and points the system property
 * remote.config at it. The stubbed Remote Config fetch reads values from that file. idle moves the
 * main looper's clock forward so that posted and delayed work runs before assertions.
 */
package com.ss.future

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.ss.common.DefaultApplication
import com.ss.common.base.BaseFragment
import configs.RemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Writes the remote settings that the stand-in's fetch finds, key suffix added. */
fun remote(vararg values: Pair<String, String>) {
  val file = File.createTempFile("remote", ".properties")
  // Each key is written as key_future, for example main_url_future. With no pairs the file is
  // empty, so the fetch still succeeds but every key falls back to its default.
  file.writeText(values.joinToString("\n") { "${it.first}_future=${it.second}" })
  // The stubbed fetchAndActivate reads this property on each fetch, so the newest call decides
  // what the next fetch sees.
  System.setProperty("remote.config", file.path)
}

/**
 * A file URL to the launcher icon, so the image loader decodes a local image instead of going to
 * the network.
 */
val image = "file://" + File("src/main/res/drawable/ic_launcher.png").absolutePath

/**
 * Advances the paused main looper by the given seconds and runs every task due by then; with 0 it
 * runs only what is already due.
 */
fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

@RunWith(RobolectricTestRunner::class)
class AppTest {

  private val app = RuntimeEnvironment.getApplication()

  @Test
  fun appStartSetsUpTheApplication() {
    // Robolectric creates the manifest's application class, and its onCreate must have registered
    // itself as the DefaultApplication instance.
    assertTrue(app is App)
    assertSame(app, DefaultApplication.getInstance())
  }

  @Test
  fun splashOpensWelcomeOnceThenMain() {
    // With no settings, the first splash goes to the welcome screen and stores first_open as false
    // in the configs preferences. The second splash, built in the same test, therefore goes
    // straight to main.
    remote()
    val first = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    idle()
    assertEquals(WelcomeActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)
    assertTrue(first.isFinishing)
    assertFalse(app.getSharedPreferences("configs", Context.MODE_PRIVATE).getBoolean("first_open", true))

    val later = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    idle()
    assertEquals(MainActivity::class.java.name, shadowOf(later).nextStartedActivity.component!!.className)
  }

  @Test
  fun splashShowsTheLandingPageFor2500ms() {
    // With a landing image configured, the splash hides its progress bar, shows the image and only
    // moves on 2500 ms later.
    remote("landing_page" to image)
    val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    idle()
    assertEquals(View.GONE, splash.findViewById<View>(R.id.progress_bar).visibility)
    val landing = splash.findViewById<ImageView>(R.id.landing)
    // The image is decoded off the main thread, so this loop sleeps in real time and drains the
    // looper, waiting up to 51 × 100 ms, about five seconds, for a bitmap.
    for (i in 0..50) {
      if (landing.drawable is BitmapDrawable) break
      Thread.sleep(100)
      idle()
    }
    assertTrue(landing.drawable is BitmapDrawable)
    // 2000 ms in, nothing has started yet; the extra second below passes the 2500 ms mark, so the
    // splash has finished and started its next screen.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
    assertNull(shadowOf(splash).nextStartedActivity)
    idle(1)
    assertTrue(splash.isFinishing)
    assertTrue(shadowOf(splash).nextStartedActivity != null)

    // A splash left with Back and destroyed before its delay runs out must not start anything,
    // even after three more seconds.
    val left = Robolectric.buildActivity(SplashActivity::class.java).setup()
    idle()
    left.get().onBackPressed()
    left.pause().stop().destroy()
    idle(3)
    assertNull(shadowOf(left.get()).nextStartedActivity)
  }

  @Test
  fun welcomeShowsOnePagePerUrlAndStartsMainFromTheLast() {
    // Two URLs joined by a semicolon are expected to give two pages and two tabs.
    remote("welcome_page" to "$image;$image")
    val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
    val pager = welcome.findViewById<ViewPager2>(R.id.pager)
    val start = welcome.findViewById<View>(R.id.btn_start)
    assertEquals(2, pager.adapter!!.itemCount)
    assertEquals(2, welcome.findViewById<TabLayout>(R.id.tabs).tabCount)
    // The start button stays hidden until the last page, index 1 here, is selected.
    assertEquals(View.GONE, start.visibility)
    pager.currentItem = 1
    idle()
    assertEquals(1, welcome.findViewById<TabLayout>(R.id.tabs).selectedTabPosition)
    assertEquals(View.VISIBLE, start.visibility)
    start.performClick()
    assertEquals(MainActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
    assertTrue(welcome.isFinishing)
  }

  @Test
  fun welcomeWithoutPagesGoesStraightToMain() {
    // With no welcome pages configured, the welcome screen starts main and finishes during setup
    // itself.
    remote()
    val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
    assertEquals(MainActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
    assertTrue(welcome.isFinishing)
  }

  @Test
  fun pushPostsANotificationFromDataOrTheNotificationPart() {
    val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Each delivery starts the stubbed messaging service with the extras as the message, then
    // reads back the notification posted under id 1.
    fun deliver(vararg extras: Pair<String, String>): android.app.Notification {
      val intent = Intent(app, MyFirebaseMessagingService::class.java).putExtra("from", "sender")
      extras.forEach { intent.putExtra(it.first, it.second) }
      Robolectric.buildService(MyFirebaseMessagingService::class.java, intent).create().startCommand(0, 1)
      return shadowOf(nm).getNotification(1)
    }

    val n = deliver("title" to "Hello", "body" to "World")
    assertEquals("com.ss.future.NOTIFICATION_MPLUS", n.channelId)
    assertEquals("Hello", n.extras.getString("android.title"))
    assertEquals("World", n.extras.getString("android.text"))
    // Tapping the notification opens the splash screen, so the app starts through its normal flow.
    assertEquals(SplashActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)

    // A message with only a notification title still posts, with body text "empty". It replaces
    // the earlier notification under id 1 instead of adding one, and the channel is created only
    // once.
    val m = deliver("notification.title" to "Only title")
    assertEquals("Only title", m.extras.getString("android.title"))
    assertEquals("empty", m.extras.getString("android.text"))
    assertEquals(1, shadowOf(nm).allNotifications.size)
    assertEquals(1, nm.notificationChannels.size)
  }

  @Test
  fun remoteSettingsReadKeysWithThePackageSuffix() {
    // 4294967297 is 2^32 + 1, and getInt is expected to give 1, its low 32 bits.
    remote("main_url" to "https://x.example/", "latest_version" to "4294967297")
    val rc = RemoteConfig()
    assertEquals("https://x.example/", rc.getString(RemoteConfig.MAIN_URL))
    assertEquals(1, rc.getInt(RemoteConfig.LATEST_VERSION))
    // WELCOME_PAGE is absent from the file, so it reads as the empty string.
    assertEquals("", rc.getString(RemoteConfig.WELCOME_PAGE))
    var got: String? = null
    // The callback is only expected to have fired after the looper has run.
    rc.getStringAsync(RemoteConfig.MAIN_URL) { got = it }
    idle()
    assertEquals("https://x.example/", got)
  }

  // Gives the test access to BaseFragment's destroyed flag through isDestroyed; its view is a bare
  // View.
  class Page : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?) = View(context)
    fun isDestroyed() = destroyed
  }

  @Test
  fun baseFragmentIsDestroyedAfterItsViewAndKeepsBack() {
    val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    val page = Page()
    host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
    assertFalse(page.isDestroyed())
    // The base onBackPressed returns false, leaving Back to the host activity.
    assertFalse(page.onBackPressed())
    host.supportFragmentManager.beginTransaction().remove(page).commitNow()
    // destroyed turns true only once the fragment has been removed and destroyed.
    assertTrue(page.isDestroyed())
  }
}
