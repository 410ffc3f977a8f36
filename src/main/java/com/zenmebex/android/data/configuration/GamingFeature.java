/*
 * Configuration feature whose badge-progress flag reads as false when the field is absent.
 */
package com.zenmebex.android.data.configuration;

public final class GamingFeature extends BasicFeature {
  Boolean display_badge_progress;

  public Boolean getDisplayBadgeProgress() {
    return display_badge_progress != null ? display_badge_progress : false;
  }
}
