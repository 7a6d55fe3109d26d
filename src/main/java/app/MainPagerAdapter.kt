/*
 * Supplies a ViewPager2 with exactly two pages, where page 0 is the game list and every other
 * position gets the VPN screen.
 */
package app

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.gamelist.GameListFragment
import app.ui.vpn.VpnFragment

class MainPagerAdapter (fa: FragmentActivity) : FragmentStateAdapter(fa) {
    override fun getItemCount(): Int {
        // Must stay in step with the branches in createFragment.
        return 2
    }
    override fun createFragment(position: Int): Fragment {
        return if (position == 0) {
            GameListFragment()
        } else {
            VpnFragment()
        }
    }
}
