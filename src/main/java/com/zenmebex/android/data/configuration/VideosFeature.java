/*
 * Video feature settings holding groups and the comment and rating flags.
 */
package com.zenmebex.android.data.configuration;

public class VideosFeature extends BasicFeature {
  GroupList groups;
  Boolean commentable;
  Boolean rateable;

  public GroupList getGroups() {
    return groups;
  }

  /**
   * Passes null through when unset; unlike the social flags, no default is applied.
   */
  public Boolean isCommentable() {
    return commentable;
  }

  public Boolean isRateable() {
    return rateable;
  }
}
