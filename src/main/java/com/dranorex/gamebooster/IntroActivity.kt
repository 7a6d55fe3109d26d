/*
 * Shows a four-page onboarding slider built on the AppIntro library, then records that it was
 * completed and moves on to the boost screen. onCreate builds each page from string and drawable
 * resources on one shared red background, adds the slides in order and styles the bottom bar. When
 * done is pressed, onDonePressed writes a preference flag, starts BoostActivity and closes the
 * intro.
 */
package com.dranorex.gamebooster

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceManager
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.github.paolorotolo.appintro.AppIntro
import com.github.paolorotolo.appintro.AppIntroFragment
import com.github.paolorotolo.appintro.model.SliderPage
import com.dranorex.gamebooster.ui.boost.BoostActivity

class IntroActivity : AppIntro() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val page1 = SliderPage()
        val page2 = SliderPage()
        val page3 = SliderPage()
        val page4 = SliderPage()

        page1.setTitle(getString(R.string.boost_quick))
        page1.setDescription(getString(R.string.intro1_content))
        page1.setImageDrawable(R.drawable.icon_intro_0)
        page1.setBgColor(Color.parseColor("#C62828"))

        page2.setTitle(getString(R.string.intro2_title))
        page2.setDescription(getString(R.string.intro2_content))
        page2.imageDrawable = R.drawable.icon_intro_1
        page2.setBgColor(Color.parseColor("#C62828"))

        page3.setTitle(getString(R.string.intro3_title))
        page3.setDescription(getString(R.string.intro3_content))
        page3.imageDrawable = R.drawable.icon_intro_3
        page3.setBgColor(Color.parseColor("#C62828"))

        page4.setTitle(getString(R.string.intro4_title))
        page4.setDescription(getString(R.string.intro4_content))
        page4.imageDrawable = R.drawable.icon_intro_4
        page4.setBgColor(Color.parseColor("#C62828"))

        // Slides appear in the order they are added, so page1 is shown first and page4 last.
        addSlide(AppIntroFragment.newInstance(page1))
        addSlide(AppIntroFragment.newInstance(page2))
        addSlide(AppIntroFragment.newInstance(page3))
        addSlide(AppIntroFragment.newInstance(page4))

        setBarColor(Color.parseColor("#C62828"))
        setSeparatorColor(Color.parseColor("#C62828"))
        setImageNextButton(ResourcesCompat.getDrawable(resources,R.drawable.ic_intro_arrownext,null))
        // With skip hidden, pressing done on the last slide is the only path in this class that
        // sets the flag below.
        showSkipButton(false)
    }

    override fun onDonePressed(currentFragment: Fragment) {
        super.onDonePressed(currentFragment)
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
        with(sharedPref.edit()) {
            // apply writes the flag in the background, so saving does not hold up the switch to
            // BoostActivity.
            putBoolean("app_intro_skip", true)
            apply()
        }
        startActivity(Intent(this, BoostActivity::class.java))
        // Finishing removes the intro from the back stack, so pressing back in BoostActivity does
        // not return to the slides.
        finish()
    }

}
