/*
 * Draws the decorations of a tab strip: a coloured indicator for the current tab, optional
 * full-width overline and underline, and vertical dividers between adjacent tabs. The constructor
 * reads the stl_SmartTabLayout attributes, falling back to density-scaled defaults, and builds a
 * default IndicatorColors. A pager calls onPageScrolled with the current position and offset,
 * which are stored before a redraw is requested. drawIndicator then reads them to slide the
 * indicator and blend its colour toward the next tab. Drawing runs from onDraw, beneath the
 * children, or from dispatchDraw, above them, depending on drawDecorationAfterTab.
 */
package app.tabs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import app.util.ViewUtils;

import com.ogaclejapan.smarttablayout.SmartTabIndicationInterpolator;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.dradatro.app.R;

/**
 * A {@link LinearLayout} that draws the tab indicator, the overline, the underline
 * and the dividers between its children.
 */
public class TabIndicatorLayout extends LinearLayout {
    public final Paint indicatorPaint;
    public final Paint dividerPaint;
    /**
     * Shared by the overline and the underline. drawOverline and drawUnderline each set its colour
     * before drawing.
     */
    public final Paint decorationPaint;
    /**
     * Reused on every frame; drawIndicator overwrites its bounds each time before drawing.
     */
    public final RectF indicatorRect = new RectF();
    /** Allows the indicator to be displayed without padding */
    public final boolean indicatorWithoutPadding;
    /** Allows the indicator to always be displayed in the center */
    public final boolean indicatorAlwaysInCenter;
    /** Allows the indicator to always be displayed on top */
    public final boolean indicatorInFront;
    /** Indicator height in pixels */
    public final int indicatorThickness;
    /** Indicator width in pixels */
    public final int indicatorWidth;
    /** Indicator corner radius in pixels if equal to 0 no corners */
    public final float indicatorCornerRadius;
    /**
     * 1 puts the indicator at the top and 2 at the vertical centre. Any other value, including the
     * default 0, puts it at the bottom.
     */
    public final int indicatorGravity;
    public final int underlineThickness;
    public final int dividerThickness;
    /**
     * Fraction of the view height each divider spans. It is clamped to 0..1 when drawing and fixed
     * at 0.5, so dividers cover the middle half.
     */
    public final float dividerHeightRatio;
    public final int overlineColor;
    public final int overlineThickness;
    public final int underlineColor;
    /**
     * When true, decorations are drawn in dispatchDraw over the tab children; when false, in
     * onDraw beneath them.
     */
    public final boolean drawDecorationAfterTab;
    /**
     * Colours used whenever tabColorizer is null.
     */
    public final IndicatorColors defaultColorizer;
    /**
     * Tab the indicator is anchored to, as last reported by onPageScrolled. The indicator slides
     * from it toward position + 1.
     */
    public int position;
    public int selectedPosition;
    /**
     * Scroll progress from position toward the next tab. A value of 0 means no movement toward the
     * next tab.
     */
    public float positionOffset;
    /**
     * When set, replaces defaultColorizer. drawIndicator casts it to IndicatorColors, so it must
     * be of that type.
     */
    public SmartTabLayout.TabColorizer tabColorizer;
    public SmartTabIndicationInterpolator interpolator;

    /**
     * Returns the colour with red, green and blue kept and only alpha replaced; for example, 0x26
     * is an alpha of 38 out of 255.
     */
    public static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public TabIndicatorLayout(Context context, AttributeSet attrs) {
        // Uses the single-argument super constructor, so attrs is not applied to the LinearLayout
        // itself. It is only read for the stl_ attributes below.
        super(context);
        // A ViewGroup skips onDraw by default. Clearing this flag lets onDraw run, which is the
        // drawing path when drawDecorationAfterTab is false.
        setWillNotDraw(false);

        // Converts the dp defaults below to pixels; for example, 8 dp becomes 24 px at density 3.
        final float density = getResources().getDisplayMetrics().density;

        final TypedValue outValue = new TypedValue();
        // The theme foreground colour is the base for the default overline, underline and divider
        // colours, which only change its alpha.
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        final int themeForegroundColor = outValue.data;

        final int defaultBottomBorderThickness = (int) (8 * density);
        final float defaultCornerRadius = 0 * density;
        final int defaultBottomBorderColor = withAlpha(themeForegroundColor, (byte) 0x26);
        final int defOverlineThickness = (int) (0 * density);
        final int defUnderlineThickness = (int) (2 * density);
        final int defaultDividerColor = withAlpha(themeForegroundColor, (byte) 0x20);
        final int defaultDividerThickness = (int) (1 * density);

        // Every attribute is read before the recycle call below, because the TypedArray must not
        // be used after it.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.stl_SmartTabLayout);

        boolean indicatorAlwaysInCenter = a.getBoolean(R.styleable.stl_SmartTabLayout_stl_indicatorAlwaysInCenter, false);
        boolean indicatorWithoutPadding = a.getBoolean(R.styleable.stl_SmartTabLayout_stl_indicatorWithoutPadding, false);
        boolean indicatorInFront = a.getBoolean(R.styleable.stl_SmartTabLayout_stl_indicatorInFront, false);
        final int indicatorInterpolation = a.getInt(R.styleable.stl_SmartTabLayout_stl_indicatorInterpolation, 0);
        final int indicatorGravity = a.getInt(R.styleable.stl_SmartTabLayout_stl_indicatorGravity, 0);
        final int indicatorColor = a.getColor(R.styleable.stl_SmartTabLayout_stl_indicatorColor, 0xFF33B5E5);
        // -1 means no colour array resource was given. It is checked below to choose between the
        // array and the single colour.
        final int indicatorColorResId = a.getResourceId(R.styleable.stl_SmartTabLayout_stl_indicatorColors, -1);
        final int indicatorThickness = a.getDimensionPixelSize(R.styleable.stl_SmartTabLayout_stl_indicatorThickness, defaultBottomBorderThickness);
        // getLayoutDimension accepts match_parent as well as a pixel size. MATCH_PARENT makes the
        // indicator span the whole tab.
        final int indicatorWidth = a.getLayoutDimension(R.styleable.stl_SmartTabLayout_stl_indicatorWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        final float indicatorCornerRadius = a.getDimension(R.styleable.stl_SmartTabLayout_stl_indicatorCornerRadius, defaultCornerRadius);
        final int overlineColor = a.getColor(R.styleable.stl_SmartTabLayout_stl_overlineColor, defaultBottomBorderColor);
        final int overlineThickness = a.getDimensionPixelSize(R.styleable.stl_SmartTabLayout_stl_overlineThickness, defOverlineThickness);
        final int underlineColor = a.getColor(R.styleable.stl_SmartTabLayout_stl_underlineColor, defaultBottomBorderColor);
        final int underlineThickness = a.getDimensionPixelSize(R.styleable.stl_SmartTabLayout_stl_underlineThickness, defUnderlineThickness);
        final int dividerColor = a.getColor(R.styleable.stl_SmartTabLayout_stl_dividerColor, defaultDividerColor);
        final int dividerColorResId = a.getResourceId(R.styleable.stl_SmartTabLayout_stl_dividerColors, -1);
        final int dividerThickness = a.getDimensionPixelSize(R.styleable.stl_SmartTabLayout_stl_dividerThickness, defaultDividerThickness);
        final boolean drawDecorationAfterTab = a.getBoolean(R.styleable.stl_SmartTabLayout_stl_drawDecorationAfterTab, false);

        a.recycle();

        final int[] indicatorColors;
        final int[] dividerColors;

        // An array resource gives each tab its own colour, cycled by index. Otherwise every tab
        // uses the single colour.
        if (indicatorColorResId != -1) {
            indicatorColors = getResources().getIntArray(indicatorColorResId);
        } else {
            indicatorColors = new int[] { indicatorColor };
        }

        if (dividerColorResId != -1) {
            dividerColors = getResources().getIntArray(dividerColorResId);
        } else {
            dividerColors = new int[] { dividerColor };
        }

        defaultColorizer = new IndicatorColors();
        defaultColorizer.setIndicatorColors(indicatorColors);
        defaultColorizer.setDividerColors(dividerColors);
        this.overlineThickness = overlineThickness;
        this.overlineColor = overlineColor;
        this.underlineThickness = underlineThickness;
        this.underlineColor = underlineColor;
        this.decorationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        this.indicatorAlwaysInCenter = indicatorAlwaysInCenter;
        this.indicatorWithoutPadding = indicatorWithoutPadding;
        this.indicatorInFront = indicatorInFront;
        this.indicatorThickness = indicatorThickness;
        this.indicatorWidth = indicatorWidth;
        this.indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.indicatorCornerRadius = indicatorCornerRadius;
        this.indicatorGravity = indicatorGravity;

        this.dividerHeightRatio = 0.5F;
        this.dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.dividerPaint.setStrokeWidth(dividerThickness);
        this.dividerThickness = dividerThickness;
        this.drawDecorationAfterTab = drawDecorationAfterTab;

        // Maps the interpolation attribute to the curves for edge movement and thickness used
        // while scrolling.
        this.interpolator = SmartTabIndicationInterpolator.of(indicatorInterpolation);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Children are drawn first here, so anything drawn after this line appears on top of the
        // tabs.
        super.dispatchDraw(canvas);
        if (drawDecorationAfterTab) {
            drawIndicator(canvas);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // onDraw runs before the children are drawn, so in this mode the decorations sit behind
        // the tab views.
        if (!drawDecorationAfterTab) {
            drawIndicator(canvas);
        }
    }

    public void onPageScrolled(int position, float positionOffset) {
        this.position = position;
        this.positionOffset = positionOffset;

        // A zero offset means the pager has settled on position, so that position becomes the
        // selected one.
        if (positionOffset == 0 && selectedPosition != position) {
            selectedPosition = position;
        }

        invalidate();
    }

    /**
     * indicatorInFront decides the layering through drawing order. With it, the overline and
     * underline are drawn first and the indicator paints over them. Without it, they are drawn
     * after the indicator and cover it where they overlap. Dividers are always drawn last.
     */
    public final void drawIndicator(Canvas canvas) {
        final int height = getHeight();
        final int width = getWidth();
        final int childCount = getChildCount();

        final SmartTabLayout.TabColorizer tabColorizer = this.tabColorizer != null
                ? this.tabColorizer
                : defaultColorizer;

        // In right-to-left layouts a tab's start is its right side, so start and end are swapped
        // into left and right below.
        final boolean rtlMode = ViewUtils.isLayoutRtl(this);

        if (indicatorInFront) {
            drawOverline(canvas, 0, width);
            drawUnderline(canvas, 0, width, height);
        }

        // Thick colored underline below the current selection
        if (childCount > 0) {
            // position must be a valid child index, because the indicator is anchored to this tab.
            View selectedTitle = getChildAt(position);

            int selectedStart = ViewUtils.getStart(selectedTitle, indicatorWithoutPadding);
            int selectedEnd = ViewUtils.getEnd(selectedTitle, indicatorWithoutPadding);

            int left, right;
            if (rtlMode) {
                left = selectedEnd;
                right = selectedStart;
            }
            else {
                left = selectedStart;
                right = selectedEnd;
            }

            // Colours cycle by index; with three colours, tab 4 uses colour 1.
            int[] indicatorColors = ((IndicatorColors) tabColorizer).indicatorColors;
            int color = indicatorColors[position % indicatorColors.length];
            float thickness = indicatorThickness;

            // The indicator moves only while scrolling toward an existing next tab. On the last
            // tab, or at zero offset, it stays on the current tab at full thickness.
            if (positionOffset > 0F && position < (getChildCount() - 1)) {
                int[] nextIndicatorColors = ((IndicatorColors) tabColorizer).indicatorColors;
                int nextColor = nextIndicatorColors[(position + 1) % nextIndicatorColors.length];
                if (color != nextColor) {
                    // Blend the current and the next indicator color by the scroll offset
                    float inverseOffset = 1.0f - positionOffset;
                    // Each channel is mixed linearly; for example, red 200 going to 0 at offset
                    // 0.25 gives 200 × 0.75 + 0 × 0.25 = 150.
                    float red = Color.red(color) * inverseOffset + Color.red(nextColor) * positionOffset;
                    float green = Color.green(color) * inverseOffset + Color.green(nextColor) * positionOffset;
                    float blue = Color.blue(color) * inverseOffset + Color.blue(nextColor) * positionOffset;
                    // Color.rgb sets alpha to 255, so a blended colour is always opaque.
                    color = Color.rgb((int) red, (int) green, (int) blue);
                }

                // Each value is the fraction of the way to the next tab for one edge, plus a
                // thickness factor. This lets the two edges move at different rates during a
                // scroll.
                float r = interpolator.getLeftEdge(positionOffset);
                float l = interpolator.getRightEdge(positionOffset);
                float t = interpolator.getThickness(positionOffset);

                View nextTitle = getChildAt(position + 1);
                int nextStart = ViewUtils.getStart(nextTitle, indicatorWithoutPadding);
                int nextEnd = ViewUtils.getEnd(nextTitle, indicatorWithoutPadding);

                if (rtlMode) {
                    // In right-to-left mode the next tab lies to the left. The fraction from
                    // getLeftEdge therefore moves the right edge, and the fraction from
                    // getRightEdge moves the left edge.
                    right = (int) ((nextStart * r) + ((1.0f - r) * right));
                    left = (int) ((nextEnd * l) + ((1.0f - l) * left));
                } else {
                    // Each edge is a linear mix of the current and next tab. For example, left 100
                    // with next start 300 at fraction 0.5 gives (int)(150 + 50) = 200.
                    left = (int) ((nextStart * r) + ((1.0f - r) * left));
                    right = (int) ((nextEnd * l) + ((1.0f - l) * right));
                }
                // Scales the thickness by the interpolator factor, so the bar can thin or thicken
                // partway through a scroll.
                thickness *= t;
            }

            // A zero thickness or zero width skips only the indicator. The lines and dividers are
            // still drawn.
            if (indicatorThickness > 0 && indicatorWidth != 0) {
                float indicatorTop;
                switch (indicatorGravity) {
                    case 1: // top
                        indicatorTop = indicatorThickness / 2.0f;
                        break;
                    case 2: // center
                        indicatorTop = height / 2.0f;
                        break;
                    default: // bottom
                        // Each case gives the indicator's centre line. For the bottom case, height
                        // 48 and thickness 8 give a centre of 44 and a bar from 40 to 48, and a
                        // thinner interpolated bar stays centred on 44.
                        indicatorTop = height - (indicatorThickness / 2.0f);
                }

                // Draw the indicator
                float indicatorBottom = indicatorTop + (thickness / 2.0f);
                indicatorTop -= thickness / 2.0f;
                indicatorPaint.setColor(color);

                if (indicatorWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
                    indicatorRect.set(left, indicatorTop, right, indicatorBottom);
                } else {
                    // Insets both sides equally to reach indicatorWidth; a 200 px span with width
                    // 80 gives an inset of 60 on each side.
                    final float index = Math.abs(left - right) - indicatorWidth;
                    indicatorRect.set(left + (index / 2.0f), indicatorTop, right - (index / 2.0f), indicatorBottom);
                }

                // A positive radius rounds the corners; zero or a negative radius draws a plain
                // rectangle.
                if (indicatorCornerRadius > 0.0F) {
                    canvas.drawRoundRect(indicatorRect, indicatorCornerRadius, indicatorCornerRadius, indicatorPaint);
                } else {
                    canvas.drawRect(indicatorRect, indicatorPaint);
                }
            }
        }

        if (!indicatorInFront) {
            drawOverline(canvas, 0, width);
            drawUnderline(canvas, 0, getWidth(), height);
        }

        // Vertical separators between the tabs
        if (dividerThickness > 0) {
            // The ratio is clamped to 0..1 before scaling; 0.5 of a 48 px view gives a 24 px
            // divider from 12 to 36.
            int dividerHeightPx = (int) (Math.min(Math.max(0f, dividerHeightRatio), 1f) * height);

            final SmartTabLayout.TabColorizer splitColorizer = this.tabColorizer != null
                    ? this.tabColorizer
                    : defaultColorizer;

            int separatorTop = (height - dividerHeightPx) / 2;
            int separatorBottom = separatorTop + dividerHeightPx;

            boolean rtl = ViewUtils.isLayoutRtl(this);

            // Stops one child short, so n tabs get n − 1 dividers, each after a tab except the
            // last.
            for (int i = 0; i < childCount - 1; i ++) {
                View child = getChildAt(i);

                // Starts from the view edge including padding, then adds or subtracts the end
                // margin so the line sits in the gap after the tab.
                int rightOfChild = ViewUtils.getEnd(child, false);
                final int parentRight = ViewUtils.getMarginEnd(child);

                if (rtl) {
                    rightOfChild -= parentRight;
                } else {
                    rightOfChild += parentRight;
                }

                int[] dividerColors = ((IndicatorColors) splitColorizer).dividerColors;
                dividerPaint.setColor(dividerColors[i % dividerColors.length]);
                canvas.drawLine(rightOfChild, separatorTop, rightOfChild, separatorBottom, dividerPaint);
            }
        }
    }

    /**
     * Draws a strip from the top edge down to overlineThickness; nothing is drawn when the
     * thickness is not positive.
     */
    public final void drawOverline(@NonNull Canvas canvas, int left, int right) {
        if (overlineThickness <= 0) {
            return;
        }
        decorationPaint.setColor(overlineColor);
        canvas.drawRect(left, 0, right, overlineThickness, decorationPaint);
    }

    /**
     * Draws a strip of underlineThickness that ends at the given height; nothing is drawn when the
     * thickness is not positive.
     */
    public final void drawUnderline(@NonNull Canvas canvas, int left, int right, int height) {
        if (underlineThickness <= 0) {
            return;
        }
        decorationPaint.setColor(underlineColor);
        canvas.drawRect(left, height - underlineThickness, right, height, decorationPaint);
    }

    /**
     * Returns colours by position modulo the array length, so colours repeat across tabs. Both
     * arrays must be non-empty.
     */
    public static class IndicatorColors implements SmartTabLayout.TabColorizer {
        public int[] indicatorColors;
        public int[] dividerColors;

        /**
         * Stores the given array itself, so changing that array later changes the colours drawn.
         */
        public void setIndicatorColors(int... colors) {
            this.indicatorColors = colors;
        }

        public void setDividerColors(int... colors) {
            this.dividerColors = colors;
        }

        @Override
        public int getIndicatorColor(int position) {
            return indicatorColors[position % indicatorColors.length];
        }

        @Override
        public int getDividerColor(int position) {
            return dividerColors[position % dividerColors.length];
        }
    }

}
