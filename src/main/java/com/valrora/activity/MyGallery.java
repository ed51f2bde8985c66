/*
 * A Gallery that draws its children as a cover flow. Each child is turned about the vertical axis
 * by an angle proportional to its distance from the gallery's center and shifted along the depth
 * axis, with the shift depending on that angle. centerX is recomputed on every size change and
 * read for every child drawn. Flings are slowed horizontally.
 */
package com.valrora.activity;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ImageView;

public class MyGallery extends Gallery {

    private Camera camera = new Camera();
    private int maxRotationAngle = 60;
    private int maxZoom = -300;
    private int centerX;

    public MyGallery(Context context) {
	super(context);
	// Enabling static transformations makes the gallery call getChildStaticTransformation for each
	// child; each constructor does this, so inflation from XML behaves the same.
	this.setStaticTransformationsEnabled(true);
    }

    public MyGallery(Context context, AttributeSet attrs) {
	super(context, attrs);
	this.setStaticTransformationsEnabled(true);
    }

    public MyGallery(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	this.setStaticTransformationsEnabled(true);
    }

    private int computeCenter() {
	return ((getWidth() - getPaddingLeft() - getPaddingRight()) / 2)
		+ getPaddingLeft();
    }

    private static int getViewCenter(View view) {
	return view.getLeft() + (view.getWidth() / 2);
    }

    private void applyTransformation(final ImageView child,
	    final Transformation t, final int rotationAngle) {
	// Saving and restoring around the work keeps the shared Camera from carrying translations and
	// rotations from one child to the next.
	this.camera.save();
	final Matrix imageMatrix = t.getMatrix();
	final int imageHeight = child.getLayoutParams().height;
	final int imageWidth = child.getLayoutParams().width;
	final int rotation = Math.abs(rotationAngle);

	this.camera.translate(0.0f, 0.0f, 100.0f);
	if (rotation < this.maxRotationAngle) {
	    // Depth depends on the angle: at 30 degrees with the default -300 the extra offset is -300
	    // + 45 = -255, added to the base 100; children at or past maxRotationAngle get only the
	    // base shift.
	    final float zoomAmount = (float) (this.maxZoom + (rotation * 1.5));

	    this.camera.translate(0.0f, 0.0f, zoomAmount);
	}

	this.camera.rotateY(rotationAngle);
	this.camera.getMatrix(imageMatrix);

	// Shifting to the image center before the camera matrix and back after it makes the rotation
	// pivot on the image's middle instead of its top-left corner.
	imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
	imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));
	this.camera.restore();
    }

    @Override
    protected boolean getChildStaticTransformation(final View child,
	    final Transformation t) {

	final int childCenter = getViewCenter(child);
	final int childWidth = child.getWidth();
	
	t.clear();
	t.setTransformationType(Transformation.TYPE_MATRIX);

	if (childCenter == this.centerX) {
	    // Children must be ImageViews, since both branches cast to one.
	    this.applyTransformation((ImageView) child, t, 0);
	} else {
	    // Example: centerX 240, child center 340 and width 200 give (240 - 340) / 200 * 60 = -30
	    // degrees; the result is then clamped to plus or minus maxRotationAngle.
	    int rotationAngle = (int) ((float) (this.centerX - childCenter)
		    / childWidth * this.maxRotationAngle);
	    if (Math.abs(rotationAngle) > this.maxRotationAngle) {
		rotationAngle = (rotationAngle < 0) ? -this.maxRotationAngle
			: this.maxRotationAngle;
	    }
	    this.applyTransformation((ImageView) child, t, rotationAngle);
	}
	return true;
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2,
	    final float velocityX, final float velocityY) {

	// Only the horizontal velocity is divided by 5, so a 2000 px/s fling scrolls like one of 400
	// px/s.
	return super.onFling(e1, e2, velocityX / 5, velocityY);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw,
	    final int oldh) {
	// centerX stays 0 until the first size change.
	this.centerX = this.computeCenter();

	super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Set the max rotational angle of each image
     * 
     * @param maxRotationAngle
     *            the Maximum Rotation Angle
     */
    public void setMaxRotationAngle(final int maxRotationAngle) {
	this.maxRotationAngle = maxRotationAngle;
    }

    /**
     * Set the Maximum zoom ( this should be a negative number )
     * 
     * @param maxZoom
     *            the maximum Zoom ( negative Number )
     */
    public void setMaxZoom(final int maxZoom) {
	this.maxZoom = maxZoom;
    }

}
