/*
 * Builds a label pair: a LinearLayout holding a title TextView and a content TextView, laid out
 * side by side or stacked. The XML constructor reads sizes, colors and orientation from styled
 * attributes before setupViews creates the children, so those fields must be set first. Chainable
 * setters return this and change the children afterward. The apply and show methods are presets
 * that combine several setters with padding.
 */
package com.lorletor.user.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.user.StyleableRes;

import java.util.regex.Pattern;

public class InfoTextView extends LinearLayout {

    private TextView titleView;
    private TextView contentView;
    /**
     * Stays HORIZONTAL for views built in code. The XML constructor overwrites it with the
     * attribute value, which defaults to 1, the value of LinearLayout.VERTICAL.
     */
    private int orientation = LinearLayout.HORIZONTAL;

    private String titleText;     // Title text
    private String contentText;   // Content text
    private float titleSize;      // Title text size
    private float contentSize;    // Content text size
    private int titleColor;       // Title text color
    private int contentColor;     // Content text color
    private int horizontalPadding;
    private int verticalPadding;

    // Constructor invoked from code
    public InfoTextView(Context context) {
        super(context);
        setupViews();
    }

    // Constructor invoked from XML
    public InfoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by position in the styleable array, so indices 0 to 3 and 6 must
        // match the order declared for infoTextView.
        TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableRes.styleable.infoTextView);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The 15 sp default is converted to pixels here, which is why setupViews applies the sizes
        // with COMPLEX_UNIT_PX.
        titleSize = attributes.getDimension(1, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, metrics));
        contentSize = attributes.getDimension(3, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, metrics));
        titleColor = attributes.getColor(0, 0xFF000000);
        contentColor = attributes.getColor(2, 0xFF000000);
        orientation = attributes.getInteger(6, 1);  // 1 if not define
        // The TypedArray is recycled only after every value has been copied into fields.
        attributes.recycle();
        setupViews();
    }

    // Create the views and set default values
    protected void setupViews() {
        // Both paddings are kept in fields because the style presets reuse them later.
        horizontalPadding = dpToPx(getContext(), 15);
        verticalPadding = dpToPx(getContext(), 10);

        int topPadding = 0;
        int leftPadding = 0;
        int rightPadding = 0;
        int bottomPadding = verticalPadding;

        // Set padding for current layout (LinearLayout)
        setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        setOrientation(orientation);

        // Create text views
        titleView = new TextView(getContext());
        contentView = new TextView(getContext());

        titleView.setTextColor(titleColor);
        contentView.setTextColor(contentColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);

        // Content is offset from the title along the layout axis: to its left in a row, above it
        // in a column.
        if (orientation == LinearLayout.HORIZONTAL) {
            contentView.setPadding(horizontalPadding, 0, 0, 0);
        } else {
            contentView.setPadding(0, verticalPadding, 0, 0);
        }

        // Add views to current layout
        addView(titleView);
        addView(contentView);
    }

    /* Public API for change views orientation, text, color */
    public InfoTextView setLayoutOrientation(int orientation) {
        setOrientation(orientation);

        if (orientation == LinearLayout.HORIZONTAL) {
            contentView.setPadding(15, 0, 0, 0);
        } else {
            contentView.setPadding(0, 15, 0, 0);
        }

        return this;
    }

    public InfoTextView setTitle(String title) {
        titleView.setText(title);

        return this;
    }

    public InfoTextView setContent(String content) {
        contentView.setText(content);

        return this;
    }

    public InfoTextView linkifyPhone() {
        // Any run of five or more digits becomes a tel: link. Linkify marks the text present now,
        // so call this after setContent.
        Pattern phoneNumberPattern = Pattern.compile("\\d{5,}");

        Linkify.addLinks(contentView, phoneNumberPattern, "tel:");

        return this;
    }

    public InfoTextView setTitleColor(int color) {
        titleView.setTextColor(color);

        return this;
    }

    public InfoTextView setContentColor(int color) {
        contentView.setTextColor(color);

        return this;
    }

    public InfoTextView setTitleSize(int size) {
        // Size is in sp, while the constructor's attribute sizes are applied in pixels.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);

        return this;
    }

    public InfoTextView setContentSize(int size) {
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);

        return this;
    }

    // Set padding for current layout
    public InfoTextView setPaddings(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);

        return this;
    }

    // Predefined view's styles
    public void applyDefaultStyle() {
        setLayoutOrientation(LinearLayout.HORIZONTAL)
                .setTitleSize(15)
                .setContentSize(15)
                .setTitleColor(0xFF666666)
                .setContentColor(0xFF333333);
    }

    public void applyCardStyle() {
        // The last call is View.setPadding, which returns void, so the chain ends there. The top
        // padding uses the 15 dp horizontal value and the bottom uses the 10 dp vertical value.
        setLayoutOrientation(LinearLayout.VERTICAL)
                .setTitleSize(16)
                .setContentSize(14)
                .setTitleColor(0xFF333333)
                .setContentColor(0xFF333333)
                .setPadding(0, horizontalPadding, 0, verticalPadding);
    }

    public void applyIndentedStyle() {
        setLayoutOrientation(LinearLayout.VERTICAL)
                .setTitleSize(16)
                .setContentSize(14)
                .setTitleColor(0xFF333333)
                .setContentColor(0xFF999999)
                .setPadding(horizontalPadding, verticalPadding, 0, verticalPadding);
    }

    public void showTitleOnly() {
        // Clears the layout padding and hides the content view with GONE, so the content takes no
        // space and the title fills the view.
        setLayoutOrientation(LinearLayout.VERTICAL).setPadding(0, 0, 0, 0);

        contentView.setVisibility(View.GONE);   // Hide content view
        titleView.setVisibility(View.VISIBLE);
    }

    public void showTitleOnlyIndented() {
        setLayoutOrientation(LinearLayout.VERTICAL).setPadding(horizontalPadding, verticalPadding, 0, verticalPadding);

        contentView.setVisibility(View.GONE);   // Hide content view
        titleView.setVisibility(View.VISIBLE);
    }

    // Utilities (DP to PX)
    public int dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before truncating rounds to the nearest pixel. Example: density 1.5 and 15 dp
        // give 22.5 + 0.5, which becomes 23.
        return (int) (metrics.density * valueInDp + 0.5f);
    }
}
