package com.zennolix.navigationspeedometer;

// Settings of a sign style overlay: filled in by HUD, drawn by widget.SignView
public class SignConfig {
    public String style;
    public int sizePercent;
    public String units;
    public String opacity;
    /**
     * Width and height of the sign in pixels; SignView measures itself as a square of this side.
     */
    public int size;
    public String backgroundColor;
    public String speedColor;
    public String unitsColor;
    public String speedTextStyle;
    public String unitsTextStyle;
}
