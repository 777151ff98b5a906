package com.evlevan.host;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own ViewAnimator shadow keeps the shown child in a field of its own, while
 * ViewSwitcher.getNextView() reads the framework's, so an ImageSwitcher always fills the same child.
 * This shadow replaces it with nothing, so the framework's real ViewAnimator runs.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
