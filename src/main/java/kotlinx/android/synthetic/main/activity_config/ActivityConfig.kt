/*
 * Lets ConfigActivity reach the activity_config views as Activity properties, each backed by
 * findViewById with the layout's id. Nothing is cached: every read searches the view hierarchy
 * again, so reading a property many times repeats the lookup. The types are non-null, so a read
 * before the layout is set, or on an activity with another layout, finds no view and throws
 * instead of returning null.
 */
package kotlinx.android.synthetic.main.activity_config

import android.app.Activity
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import com.dranorex.gamebooster.R

// Stands in for the view properties that the Kotlin Android Extensions plugin generated for layout
// activity_config (only the ones ConfigActivity reads).

val Activity.swTurnonConfig: CompoundButton get() = findViewById(R.id.swTurnonConfig)
/**
 * The declared type is the cast target. A view of another class under this id throws
 * ClassCastException when read, so swBrightness must be some CompoundButton, such as a Switch.
 */
val Activity.swBrightness: CompoundButton get() = findViewById(R.id.swBrightness)
val Activity.sbBrightness: SeekBar get() = findViewById(R.id.sbBrightness)
val Activity.swRingtone: CompoundButton get() = findViewById(R.id.swRingtone)
val Activity.sbRingtone: SeekBar get() = findViewById(R.id.sbRingtone)
val Activity.swMedia: CompoundButton get() = findViewById(R.id.swMedia)
val Activity.sbMedia: SeekBar get() = findViewById(R.id.sbMedia)
val Activity.swOverlay: CompoundButton get() = findViewById(R.id.swOverlay)
val Activity.grColors: View get() = findViewById(R.id.grColors)
val Activity.ivColor1: View get() = findViewById(R.id.ivColor1)
val Activity.ivColor2: View get() = findViewById(R.id.ivColor2)
val Activity.ivColor3: View get() = findViewById(R.id.ivColor3)
val Activity.ivColor4: View get() = findViewById(R.id.ivColor4)
val Activity.ivColor5: View get() = findViewById(R.id.ivColor5)
val Activity.ivColor6: View get() = findViewById(R.id.ivColor6)
val Activity.swBoostRam: CompoundButton get() = findViewById(R.id.swBoostRam)
val Activity.swRejectCall: CompoundButton get() = findViewById(R.id.swRejectCall)
val Activity.tvAutoRejectCall: TextView get() = findViewById(R.id.tvAutoRejectCall)
val Activity.imageView12: ImageView get() = findViewById(R.id.imageView12)
val Activity.spnWifi: Spinner get() = findViewById(R.id.spnWifi)
val Activity.btnSave: View get() = findViewById(R.id.btnSave)
val Activity.btnPreview: TextView get() = findViewById(R.id.btnPreview)
