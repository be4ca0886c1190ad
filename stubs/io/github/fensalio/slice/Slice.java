/*
 * Stand-in for the Slice card library (io.github.fensalio.slice), which no registry serves: a small
 * replacement with only the members that ReplacementsAdapter calls, written from those calls.
 */
package io.github.fensalio.slice;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

/**
 * Draws a view's background as a card: a rounded rectangle in one colour, with a shadow rim as
 * wide as the elevation. A corner whose rect is shown is drawn square, and an edge whose shadow is
 * hidden has no rim, so cards can be joined into one group.
 */
public class Slice {

    private static final int SHADOW_COLOR = 0x33000000;

    private final View view;
    private int color = Color.WHITE;
    private float radius;
    private float elevation;
    private boolean topEdgeShadow = true;
    private boolean bottomEdgeShadow = true;
    private boolean leftTopRect;
    private boolean rightTopRect;
    private boolean leftBottomRect;
    private boolean rightBottomRect;

    public Slice(View view) {
        this.view = view;
        draw();
    }

    public void setElevation(float elevation) {
        this.elevation = elevation;
        draw();
    }

    public void setColor(int color) {
        this.color = color;
        draw();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        draw();
    }

    public void showTopEdgeShadow(boolean show) {
        topEdgeShadow = show;
        draw();
    }

    public void showBottomEdgeShadow(boolean show) {
        bottomEdgeShadow = show;
        draw();
    }

    public void showLeftTopRect(boolean show) {
        leftTopRect = show;
        draw();
    }

    public void showRightTopRect(boolean show) {
        rightTopRect = show;
        draw();
    }

    public void showLeftBottomRect(boolean show) {
        leftBottomRect = show;
        draw();
    }

    public void showRightBottomRect(boolean show) {
        rightBottomRect = show;
        draw();
    }

    private void draw() {
        float density = view.getResources().getDisplayMetrics().density;
        float r = radius * density;
        float leftTop = leftTopRect ? 0 : r;
        float rightTop = rightTopRect ? 0 : r;
        float rightBottom = rightBottomRect ? 0 : r;
        float leftBottom = leftBottomRect ? 0 : r;
        float[] radii = {leftTop, leftTop, rightTop, rightTop, rightBottom, rightBottom, leftBottom, leftBottom};

        GradientDrawable shadow = new GradientDrawable();
        shadow.setCornerRadii(radii);
        // A transparent card casts no shadow.
        shadow.setColor(Color.alpha(color) == 0 ? Color.TRANSPARENT : SHADOW_COLOR);
        GradientDrawable card = new GradientDrawable();
        card.setCornerRadii(radii);
        card.setColor(color);

        int rim = Math.round(elevation * density);
        LayerDrawable background = new LayerDrawable(new Drawable[]{shadow, card});
        background.setLayerInset(1, rim, topEdgeShadow ? rim : 0, rim, bottomEdgeShadow ? rim : 0);
        view.setBackground(background);
    }
}
