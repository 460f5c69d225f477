/*
 * Gives every Activity extension properties named after the view ids of layout
 * activity_tao_course_info. Each getter calls findViewById again on every read, with no caching.
 * The declared type is where the cast happens: an id missing from the current content view fails
 * its non-null check when read, and a view of another class fails the cast.
 */
package kotlinx.android.synthetic.main.activity_tao_course_info

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.ixdalio.mediakit.ui.widget.CourseVideoView
import com.ixdalio.rx.R
import com.ixdalio.rx.view.BackEditText
import com.ixdalio.rx.view.CountdownProgressView

/**
 * The views of layout activity_tao_course_info, read with findViewById.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
/**
 * Typed as RelativeLayout, so the layout must declare root as that class or a subclass.
 */
val Activity.root: RelativeLayout get() = findViewById(R.id.root)
val Activity.video_view: CourseVideoView get() = findViewById(R.id.video_view)
/**
 * Typed as BackEditText so callers can set its back listener without a cast.
 */
val Activity.comment_text: BackEditText get() = findViewById(R.id.comment_text)
/**
 * Typed as plain View, like most entries here, so callers reach only View members such as click
 * listeners and visibility.
 */
val Activity.comment_btn: View get() = findViewById(R.id.comment_btn)
val Activity.buy_button: View get() = findViewById(R.id.buy_button)
val Activity.comment_tool_layout: View get() = findViewById(R.id.comment_tool_layout)
val Activity.cover_layout: View get() = findViewById(R.id.cover_layout)
val Activity.replay_btn: View get() = findViewById(R.id.replay_btn)
val Activity.tip_layout: View get() = findViewById(R.id.tip_layout)
val Activity.tip_text: TextView get() = findViewById(R.id.tip_text)
/**
 * Typed as CountdownProgressView so callers can start it and set its listener. The course tests
 * poll its visibility.
 */
val Activity.next_pb: CountdownProgressView get() = findViewById(R.id.next_pb)
val Activity.container: View get() = findViewById(R.id.container)
/**
 * Property names copy the ids, misspellings included, but only the R.id reference decides which
 * view is found.
 */
val Activity.bootom_layout: ConstraintLayout get() = findViewById(R.id.bootom_layout)
val Activity.expiried_ll: LinearLayout get() = findViewById(R.id.expiried_ll)
val Activity.video_layout: View get() = findViewById(R.id.video_layout)
val Activity.app_bar: AppBarLayout get() = findViewById(R.id.app_bar)
val Activity.play_iv: View get() = findViewById(R.id.play_iv)
val Activity.pager: ViewPager get() = findViewById(R.id.pager)
val Activity.tab_layout: TabLayout get() = findViewById(R.id.tab_layout)
val Activity.toolbar_title: View get() = findViewById(R.id.toolbar_title)
/**
 * Typed as ImageView so callers can load a bitmap into it.
 */
val Activity.cover: ImageView get() = findViewById(R.id.cover)
