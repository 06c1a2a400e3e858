package jp.co.zalmetix.assetment.host;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host configuration, not app code: a shadow of ViewAnimator that replaces no method, so that
 * Android's own ViewAnimator code runs under Robolectric. Robolectric's ShadowViewAnimator does
 * not wrap the displayed child as Android does, which leaves a flipper's only page hidden.
 */
@Implements(ViewAnimator.class)
public class AndroidViewAnimatorShadow extends ShadowViewGroup {
}
