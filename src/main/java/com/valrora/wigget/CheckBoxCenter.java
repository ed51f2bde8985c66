/*
 * A CheckBox that paints a second image over its base drawing, centred across its width and placed
 * vertically by the view's gravity. The constructors take that image from android:button and give
 * the base class custom_radio_btn as its button. setButton later replaces the painted image, which
 * OptionsLan does to mark right and wrong answers.
 */
package com.valrora.wigget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;

import com.valrora.activity.R;

/**
 * CheckBox 把图标放到中间
 */
public class CheckBoxCenter extends CheckBox {
    /**
     * Null when no android:button is given, as with the null attrs OptionsLan passes; onDraw then
     * paints only the base drawing.
     */
    Drawable buttonDrawable;
    private Context context;

    public CheckBoxCenter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Kept for setButton, which loads drawables through the context's resources.
        this.context = context;
        // Style attribute and style resource are both 0 here, so defStyleAttr does not take part in
        // this lookup. android:button is read as the button drawable and may be null.
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.CompoundButton, 0, 0);
        buttonDrawable = attributes.getDrawable(R.styleable.CompoundButton_android_button);
        // custom_radio_btn goes to the base class, which super.onDraw paints separately from the
        // image held in buttonDrawable.
        setButtonDrawable(R.drawable.custom_radio_btn);
    }

    public CheckBoxCenter(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.CompoundButton, 0, 0);
        buttonDrawable = attributes.getDrawable(R.styleable.CompoundButton_android_button);
        setButtonDrawable(R.drawable.custom_radio_btn);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (buttonDrawable != null) {
            // The image takes on the view's checked and pressed state, so a state-list drawable
            // shows the matching frame.
            buttonDrawable.setState(getDrawableState());
            // Only BOTTOM and CENTER_VERTICAL move the image; any other vertical gravity, TOP
            // included, keeps y at 0.
            int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            int height = buttonDrawable.getIntrinsicHeight();
            int y = 0;
            switch (verticalGravity) {
            case Gravity.BOTTOM:
                y = getHeight() - height;
                break;
            case Gravity.CENTER_VERTICAL:
                y = (getHeight() - height) / 2;
                break;
            }
            int drawableWidth = buttonDrawable.getIntrinsicWidth();
            // Example: a 120px-wide view and a 40px-wide image give x = 40, so the image spans 40
            // to 80.
            int x = (getWidth() - drawableWidth) / 2 ;
            buttonDrawable.setBounds(x, y, x + drawableWidth, y + height);
            buttonDrawable.draw(canvas);
        }
    }

    public void setButton(int button) {
        // The new image replaces the one from the layout and is painted from the next onDraw.
        buttonDrawable = context.getResources().getDrawable(button);
        drawableStateChanged();
    }

    @Override
    public void setButtonDrawable(int resid) {
        super.setButtonDrawable(resid);
    }
}
