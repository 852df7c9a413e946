package androidx.cardview;

public final class R {
  private R() {}

  public static final class attr {
    /**  Background color for CardView. 
     */
    public static final int cardBackgroundColor = 0x7f030087;
    /**  Corner radius for CardView. 
     */
    public static final int cardCornerRadius = 0x7f030088;
    /**  Elevation for CardView. 
     */
    public static final int cardElevation = 0x7f030089;
    /**  Maximum Elevation for CardView. 
     */
    public static final int cardMaxElevation = 0x7f03008b;
    public static final int cardPreventCornerOverlap = 0x7f03008c;
    public static final int cardUseCompatPadding = 0x7f03008d;
    public static final int cardViewStyle = 0x7f03008e;
    /**  Inner padding between the edges of the Card and children of the 
 CardView. 
     */
    public static final int contentPadding = 0x7f030117;
    /**  Inner padding between the bottom edge of the Card and children of the
 CardView. 
     */
    public static final int contentPaddingBottom = 0x7f030118;
    /**  Inner padding between the left edge of the Card and children of the
 CardView. 
     */
    public static final int contentPaddingLeft = 0x7f03011a;
    /**  Inner padding between the right edge of the Card and children of the
 CardView. 
     */
    public static final int contentPaddingRight = 0x7f03011b;
    /**  Inner padding between the top edge of the Card and children of the
 CardView. 
     */
    public static final int contentPaddingTop = 0x7f03011d;

    private attr() {}
  }

  public static final class color {
    public static final int cardview_dark_background = 0x7f05002a;
    public static final int cardview_light_background = 0x7f05002b;
    public static final int cardview_shadow_end_color = 0x7f05002c;
    public static final int cardview_shadow_start_color = 0x7f05002d;

    private color() {}
  }

  public static final class dimen {
    /**  Compatibility space for CardView's inset shadow. 
     */
    public static final int cardview_compat_inset_shadow = 0x7f060052;
    /**  Default CardView elevation. 
     */
    public static final int cardview_default_elevation = 0x7f060053;
    /**  Default CardView corner radius. 
     */
    public static final int cardview_default_radius = 0x7f060054;

    private dimen() {}
  }

  public static final class style {
    public static final int Base_CardView = 0x7f11000d;
    /**  Default CardView style. 
     */
    public static final int CardView = 0x7f110110;
    /**  Dark {@link #CardView} theme. 
     */
    public static final int CardView_Dark = 0x7f110111;
    /**  Light {@link #CardView} theme. 
     */
    public static final int CardView_Light = 0x7f110112;

    private style() {}
  }

  public static final class styleable {
    public static final int[] CardView = { 0x0101013f, 0x01010140, 0x7f030087, 0x7f030088, 0x7f030089, 0x7f03008b, 0x7f03008c, 0x7f03008d, 0x7f030117, 0x7f030118, 0x7f03011a, 0x7f03011b, 0x7f03011d };
    /**  These attributes define the minimum height and width of the CardView. 
     */
    public static final int CardView_android_minHeight = 1;
    public static final int CardView_android_minWidth = 0;
    /**  {@link androidx.cardview.widget.CardView} attribute.
     */
    public static final int CardView_cardBackgroundColor = 2;
    /**  {@link androidx.cardview.widget.CardView} attribute.
     */
    public static final int CardView_cardCornerRadius = 3;
    /**  {@link androidx.cardview.widget.CardView} attribute.
     */
    public static final int CardView_cardElevation = 4;
    /**  {@link androidx.cardview.widget.CardView} attribute.
     */
    public static final int CardView_cardMaxElevation = 5;
    /**  {@link androidx.cardview.widget.CardView} attribute.
     */
    public static final int CardView_cardPreventCornerOverlap = 6;
    /**  {@link androidx.cardview.widget.CardView} attribute.
     */
    public static final int CardView_cardUseCompatPadding = 7;
    /**  {@link androidx.cardview.widget.CardView} attribute.
     */
    public static final int CardView_contentPadding = 8;
    /**  {@link androidx.cardview.widget.CardView} attribute.
     */
    public static final int CardView_contentPaddingBottom = 9;
    /**  {@link androidx.cardview.widget.CardView} attribute.
     */
    public static final int CardView_contentPaddingLeft = 10;
    /**  {@link androidx.cardview.widget.CardView} attribute.
     */
    public static final int CardView_contentPaddingRight = 11;
    /**  {@link androidx.cardview.widget.CardView} attribute.
     */
    public static final int CardView_contentPaddingTop = 12;

    private styleable() {}
  }
}
