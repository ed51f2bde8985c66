package com.valrora.wigget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * An image the user drags with one finger and zooms with two. The context must be an Activity, or
 * the constructors throw on the cast.
 */
public class TouchView extends ImageView {
    private int rawX, rawY;//上次记录的触点屏幕坐标
    private int startOffsetX,startOffsetY;//按下时触点相对控件的偏移
    private int touchMode = 0;  // 触摸模式， 0 无触摸； 1 单指触摸； 2 双指触摸
    private float currentSpacing,lastSpacing;
    private int screenWidth,screenHeight;
    private float zoomStep = 0.04f;//缩放步幅
    
    public TouchView(Context context) {
        super(context);
        this.setPadding(0, 0, 0, 0);
        WindowManager wm = ((Activity)context).getWindowManager();
        Display d = wm.getDefaultDisplay();
        screenWidth = d.getWidth();
        screenHeight = d.getHeight();
    }
    
    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setPadding(0, 0, 0, 0);
        WindowManager wm = ((Activity)context).getWindowManager();
        Display d = wm.getDefaultDisplay();
        screenWidth = d.getWidth();
        screenHeight = d.getHeight();
    }
    
    // 取两点的距离  
    private float spacing(MotionEvent event) {  
       // Uses pointers 0 and 1. It is only reached while at least two pointers are down.
       float x = event.getX(0) - event.getX(1);  
       float y = event.getY(0) - event.getY(1);  
       return FloatMath.sqrt(x * x + y * y);  
    }
    
    /** 
     * 缩放 
     * @param scale 缩放比例
     * @param type 放大：3; 缩小：4; 
     */ 
    private void zoom(float scale, int type){
        // Each step moves every side by 4% of the current size. A 500px-wide view becomes 540
        // (type 3) or 460 (type 4). Any other type does nothing.
        if(type==3) {
            this.setFrame(getLeft()- (int)(this.getWidth()*scale), getTop()-(int)(this.getHeight()*scale), 
                            getRight()+(int)(this.getWidth()*scale), getBottom()+(int)(this.getHeight()*scale));
        }
        else if(type==4) {
            this.setFrame(getLeft()+(int)(this.getWidth()*scale), getTop()+(int)(this.getHeight()*scale), 
                 getRight()-(int)(this.getWidth()*scale), getBottom()-(int)(this.getHeight()*scale));
        }
    }
    
    //移动到指定位置  
    private void layoutTo(int os_left, int os_top, int os_right, int os_bottom){  
        // Sets the frame directly, so the position holds only until the parent lays the view out
        // again.
        layout(os_left, os_top, os_right, os_bottom);  
    }  
  
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The mask strips the pointer index, so a second finger arrives as ACTION_POINTER_DOWN.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchMode = 1;//单指触摸
                rawX = (int) event.getRawX();
                rawY = (int) event.getRawY();
                startOffsetX = rawX - getLeft();
                startOffsetY = rawY - getTop();
                if(event.getPointerCount() == 2){//双指触摸
                    lastSpacing = spacing(event);//记录下两点的距离  
                }
                break;
                
            case MotionEvent.ACTION_POINTER_DOWN:   //多点触摸
                //当有两个或两个以上的点按到屏幕时，lastSpacing是两个手指之间的距离  
                if (spacing(event) > 10) {//距离大于10px才响应  
                    touchMode = 2;     //双指触摸  
                    lastSpacing = spacing(event);//记录下两点的距离  
                }
                break;
                
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    // Uses the raw position stored from the previous event, so the view trails the
                    // finger by one move. startOffsetX and startOffsetY hold the touch point's screen
                    // position minus the view's left and top in its parent.
                    int left = rawX - startOffsetX;  //移动相应的X轴距离
                    int distanceX = rawX-getLeft()-startOffsetX;
                    int distanceY = rawY-getTop()-startOffsetY;
                    // A move is applied only while the view's offset from the finger is under 88px
                    // across and 85px down. A larger jump leaves the view where it is and takes the
                    // finger's new position as the start of the drag, so the next moves apply again.
                    if(Math.abs(distanceX) < 88 && Math.abs(distanceY) < 85){
                        int top = rawY - startOffsetY;//移动相应的Y轴距离
                        int right = left + getWidth();
                        int bottom = top + getHeight();
                        layoutTo(left, top, right, bottom);
                        rawX = (int) event.getRawX();
                        rawY = (int) event.getRawY();
                    } else {
                        rawX = (int) event.getRawX();
                        rawY = (int) event.getRawY();
                        startOffsetX = rawX - getLeft();
                        startOffsetY = rawY - getTop();
                    }
                } else if(touchMode == 2){//双指触摸
                    if (spacing(event) > 10f) {
                        currentSpacing = spacing(event);//取现在的两指距离  
                        float spacingChange = currentSpacing - lastSpacing;//距离变化量  
                        // Any change over 5px triggers one fixed zoom step, whatever its size.
                        // lastSpacing is reset only then, so smaller changes add up.
                        if(spacingChange != 0 && Math.abs(spacingChange)>5){//把变化量和最小变化量比较下  
                            if(spacingChange > 0){
                                zoom(zoomStep, 3);  //放大
                            }
                            else{
                                zoom(zoomStep, 4);  //缩小
                            }
                            lastSpacing = currentSpacing;//距离变化量重新记录  
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any one of several fingers stops both zooming and dragging until the
                // next ACTION_DOWN.
                touchMode = 0;   //无触摸，注：不是双指也不是单指该值也赋为0
                break;
        }
        // Consumes every event so the view keeps receiving the rest of the gesture.
        return true;
    }

}
