package com.velrilix.batterychargertester;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Takes the place of Robolectric's own TabSpec shadow; see FrameworkTabHost.
 */
@Implements(TabHost.TabSpec.class)
public class FrameworkTabSpec {
}
