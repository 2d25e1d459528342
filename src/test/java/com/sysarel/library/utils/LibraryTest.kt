/*
 * Robolectric tests for the library's Kotlin helpers: Hawk storage, typed intent extras, album and
 * permission helpers, QR and Base64 bitmaps, image loading, resource lookups, the design-size
 * scaling views and two Rx helpers. setUp assigns appContext to the test application, because dp,
 * screenWidth and the other top-level helpers read it. sizes() builds one attribute set that both
 * size-view tests use.
 */
package com.sysarel.library.utils

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.soloader.SoLoader
import com.sysarel.library.R
import com.sysarel.library.widget.sizeview.SizeConstrainLayout
import com.sysarel.library.widget.sizeview.SizeConstrainLayouts
import com.sysarel.library.widget.sizeview.SizeImageView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposables
import io.reactivex.observers.TestObserver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // appContext is lateinit, so reading it before this assignment throws.
        appContext = app
    }

    /**
     * An EXACTLY spec, so measuring does not depend on the parent.
     */
    private fun exactly(size: Int) = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)

    /**
     * Design sizes of 200x100 with margins of 20 left and 40 top, on a 0x0 layout.
     */
    private fun sizes() = Robolectric.buildAttributeSet().addAttribute(R.attr.width, "200px")
        .addAttribute(android.R.attr.layout_width, "0px").addAttribute(android.R.attr.layout_height, "0px")
        .addAttribute(R.attr.height, "100px").addAttribute(R.attr.margin_left, "20px")
        .addAttribute(R.attr.margin_top, "40px").build()

    @Test
    fun hawkKeepsValuesAndRemovesTheUser() {
        Hawk.init()
        Hawk.putToken("token")
        Hawk.putUserPhone("138")
        Hawk.putUserPwd("pwd")
        Hawk.putMarket(1.5f)
        Hawk.putAcceptId(7)
        assertEquals("token", Hawk.getToken())
        assertEquals(7, Hawk.getAcceptId())
        // A stored null reads back as "".
        Hawk.putString("TOKEN-null", null)
        assertEquals("", Hawk.getString("TOKEN-null"))

        // removeUserInfo clears the token and resets acceptId to -1, but phone, password and
        // market keep their values.
        Hawk.removeUserInfo()
        assertEquals("", Hawk.getToken())
        assertEquals(-1, Hawk.getAcceptId())
        assertEquals("138", Hawk.getUserPhone())
        assertEquals("pwd", Hawk.getUserPwd())
        assertEquals(1.5f, Hawk.getMarket())
    }

    @Test
    fun intentsCarryTypedExtras() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Each pair becomes an extra of its own type; the ArrayList goes in as Serializable.
        activity.startIntent<Activity>("name" to "x", "on" to true, "count" to 3, "list" to arrayListOf(1))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("x", intent.getString("name"))
        assertTrue(intent.getBoolean("on"))
        assertEquals(3, intent.getInt("count"))
        assertEquals(arrayListOf(1), intent.getSerializable("list"))

        val fragment = Fragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "f").commitNow()
        // A null value reads back as "".
        fragment.startIntent<Activity>("name" to "y", "none" to null)
        val fromFragment = shadowOf(activity).nextStartedActivity
        assertEquals("y", fromFragment.getString("name"))
        assertEquals("", fromFragment.getString("none"))

        activity.openAlbum()
        val album = shadowOf(activity).nextStartedActivityForResult
        // The album is opened for a result with request code 444, on the external images URI.
        assertEquals(444, album.requestCode)
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, album.intent.data)
    }

    @Test
    fun permissionRunsOrRequests() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var done = 0
        // Without the permission, the block does not run and a request is made with code 111.
        activity.permission(Manifest.permission.CAMERA, "camera") { done++ }
        assertEquals(0, done)
        assertEquals(111, shadowOf(activity).lastRequestedPermission.requestCode)

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Once the permission is granted, the block runs at once.
        activity.permission(Manifest.permission.CAMERA, "camera") { done++ }
        assertEquals(1, done)

        val codes = mutableListOf<Int>()
        val fragment = Fragment()
        // Only the call with code 222 and a grant reaches the block. A denial, an empty result
        // array, and code 555 even with a grant do not.
        fragment.permissionResult(222, intArrayOf(PackageManager.PERMISSION_GRANTED)) { codes.add(it) }
        fragment.permissionResult(333, intArrayOf(PackageManager.PERMISSION_DENIED)) { codes.add(it) }
        fragment.permissionResult(444, intArrayOf()) { codes.add(it) }
        fragment.permissionResult(555, intArrayOf(PackageManager.PERMISSION_GRANTED)) { codes.add(it) }
        assertEquals(listOf(222), codes)
    }

    @Test
    fun images() {
        val qr = "https://example.org".createQRBitmap()!!
        // The QR bitmap is 155 dp square. An empty string gives null.
        assertEquals(155.dp, qr.width)
        assertEquals(155.dp, qr.height)
        assertNull("".createQRBitmap())

        val png = ByteArrayOutputStream()
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
        assertNotNull(createBitmap(Base64.encodeToString(png.toByteArray(), 0)))
        // "A=" does not decode to an image, so the result is null.
        assertNull(createBitmap("A="))

        val view = ImageView(app)
        // With an empty URL, the view shows the given resource.
        view.loadPNG("", R.drawable.rpc_back)
        assertEquals(R.drawable.rpc_back, shadowOf(view.drawable).createdFromResId)

        // SoLoader must be in test mode before Fresco.initialize can run under Robolectric.
        SoLoader.setInTestMode()
        Fresco.initialize(app)
        val gif = SimpleDraweeView(app)
        gif.loadGif(R.drawable.rpc_back)
        assertNotNull(gif.controller)
        // Stopping and starting after loading must not throw.
        gif.stopGif()
        gif.startGif()
    }

    @Test
    fun resources() {
        assertEquals(Color.parseColor("#434759"), color(R.color.rpc_text))
        assertEquals(48, app.dimen(android.R.dimen.app_icon_size))
    }

    @Test
    fun sizeViewsScale() {
        // 375dp of screen is the design width: this screen is 320px at density 1
        val ratio = screenWidth / 375f.toDouble()
        val image = SizeImageView(app, sizes())
        ConstraintLayout(app).addView(image, ConstraintLayout.LayoutParams(0, 0))
        // Measuring is what writes the scaled sizes into the layout params.
        image.measure(exactly(10), exactly(10))
        assertEquals((200 * ratio).toInt(), image.layoutParams.width)
        assertEquals((100 * ratio).toInt(), image.layoutParams.height)
        assertEquals((40 * ratio).toInt(), (image.layoutParams as ConstraintLayout.LayoutParams).topMargin)

        val box = SizeConstrainLayouts(app, sizes())
        RelativeLayout(app).addView(box, RelativeLayout.LayoutParams(0, 0))
        box.measure(exactly(10), exactly(10))
        assertEquals((100 * ratio).toInt(), box.layoutParams.height)
        assertEquals((20 * ratio).toInt(), (box.layoutParams as RelativeLayout.LayoutParams).leftMargin)

        // against a 750x1334 design, a 375x667 layout halves its children
        val layout = SizeConstrainLayout(app)
        val child = View(app)
        layout.addView(child, layout.generateLayoutParams(sizes()))
        // a child without the design sizes keeps its own, from XML or from code
        val plain = View(app)
        // Sizes and margin from ordinary XML attributes stay at 60 px and 8 px.
        layout.addView(plain, layout.generateLayoutParams(Robolectric.buildAttributeSet()
            .addAttribute(android.R.attr.layout_width, "60px").addAttribute(android.R.attr.layout_height, "30px")
            .addAttribute(android.R.attr.layout_marginLeft, "8px").build()))
        val coded = View(app)
        // Params built in code with 50x40 keep their 40 height.
        layout.addView(coded, SizeConstrainLayout.SizeLayoutParams(50, 40))
        layout.measure(exactly(375), exactly(667))
        val params = child.layoutParams as ConstraintLayout.LayoutParams
        assertEquals(100, params.width)
        assertEquals(50, params.height)
        assertEquals(20, params.topMargin)
        assertEquals(10, params.leftMargin)
        // the first measure already uses the scaled sizes
        assertEquals(100, child.measuredWidth)
        assertEquals(50, child.measuredHeight)
        assertEquals(60, plain.measuredWidth)
        assertEquals(8, (plain.layoutParams as ConstraintLayout.LayoutParams).leftMargin)
        assertEquals(40, coded.measuredHeight)
    }

    @Test
    fun rxHelpers() {
        val bag = CompositeDisposable()
        // into returns true and adds the disposable to the bag.
        assertTrue(Disposables.empty() into bag)
        assertEquals(1, bag.size())

        // On the test thread the check passes. From another thread it returns false and sends the
        // observer an IllegalStateException.
        assertTrue(Preconditions.checkMainThread(TestObserver<Any>()))
        val observer = TestObserver<Any>()
        var onMain = true
        // onMain is written inside the thread and read after join, which makes the write visible.
        val thread = Thread { onMain = Preconditions.checkMainThread(observer) }
        thread.start()
        thread.join()
        assertFalse(onMain)
        observer.assertError(IllegalStateException::class.java)
    }
}
