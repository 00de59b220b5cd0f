/*
 * Holds the resource id for the blur view's overlay colour attribute.
 */
package eightbitlab.com.blurview;

public final class R$attr {
  public static int blurOverlayColor = 0x7f030093;

  private R$attr() {}
}
