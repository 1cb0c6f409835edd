package com.velrilix.batterychargertester;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Takes the place of Robolectric's own TabHost shadow, so the framework's TabHost runs: real tab
 * indicators and one tab's content at a time, as on a phone.
 */
@Implements(TabHost.class)
public class FrameworkTabHost extends ShadowViewGroup {
}
