/*
 * Stand-in for the click listener of the FancyGifDialog library
 * (com.github.Shashank02051997:FancyGifDialog-Android, JitPack only, not served here).
 * app.FancyGifDialog calls OnClick() when its positive or negative button is pressed.
 */
package com.shashank.sony.fancygifdialoglib;

public interface FancyGifDialogListener {
    void OnClick();
}
