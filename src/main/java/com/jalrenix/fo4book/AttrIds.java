package com.jalrenix.fo4book;

/**
 * The attributes the custom views read, each group in the index order its view reads it (and in
 * ascending id order, as obtainStyledAttributes needs).
 */
public class AttrIds {
    /** BorderTextView: 0 borderHas, 1 borderStrokeColor, 2 borderStrokeWidth. */
    public static final int[] attrGroupA = {R.attr.borderHas, R.attr.borderStrokeColor, R.attr.borderStrokeWidth};
    /** CheckImageView: 0 checkImageChecked, 1 checkImageValue. */
    public static final int[] attrGroupB = {R.attr.checkImageChecked, R.attr.checkImageValue};
    /** MaxHeightScrollView: 0 scrollMaxHeight. */
    public static final int[] attrGroupC = {R.attr.scrollMaxHeight};
}
