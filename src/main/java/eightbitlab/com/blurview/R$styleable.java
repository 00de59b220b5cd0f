/*
 * Lists BlurView's attribute ids, with the overlay colour's index into that list.
 */
package eightbitlab.com.blurview;

public final class R$styleable {
  public static int[] BlurView = {
    0x7f030093
  };
  public static int BlurView_blurOverlayColor = 0;

  private R$styleable() {}
}
