/*
 * Social feature settings whose create, comment and like permissions default to true when unset.
 */
package com.zenmebex.android.data.configuration;

public class SocialFeature extends BasicFeature {
  Boolean allow_creating;
  Boolean allow_commenting;
  Boolean allow_liking;
  String[] feature_ids;

  public Boolean allowCreating() {
    return allow_creating != null ? allow_creating : true;
  }

  public Boolean allowCommenting() {
    return allow_commenting != null ? allow_commenting : true;
  }

  public Boolean allowLiking() {
    return allow_liking != null ? allow_liking : true;
  }

  /**
   * Returns the stored array as is, which is null when the field was never set.
   */
  public String[] featureIds() {
    return feature_ids;
  }
}
