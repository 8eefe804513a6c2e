/*
 * A zoomable, pannable image view that shows a grid of tile pictures: each grid cell holds an
 * integer id, and every cell with the same id shows the same picture. Touch input from a
 * GestureDetector, a ScaleGestureDetector and a touch listener rewrites the image matrix together
 * with two parallel matrices, costomMatrix and third_matrix. setMatlist or Test first builds one
 * low-resolution mosaic as the base layer. After the first refresh, ConstantlyProcess re-renders
 * the visible cells into a screen-sized bitmap whenever the matrix changes, and
 * HighConstantlyProcess paints larger source pictures over it once the view is zoomed to twice or
 * more. onDraw layers the base mosaic, the latest worker bitmap and the last high-detail bitmap,
 * and every worker loop runs until isdetached is set.
 */
package com.belvatia.tupinpin.tupinpin;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.animation.FlingAnimation;
import android.support.animation.FloatPropertyCompat;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fields are written from the UI thread, from gesture callbacks and from three worker threads;
 * only high_flag, tmp_bitmap, tmp_matrix and isdetached are volatile.
 */
public class MyImageView extends AppCompatImageView {
    private Drawable mImage;
    private Activity activity;
    private Bitmap sourcebitmap;

    private Paint paint;
    private float imagewidth = 0;
    private float imageheight = 0;
    private float testX = 0;
    private float testY = 0;
    /**
     * A new image matrix is applied only when its scale lies in [MINSCALE, MAXSCALE), that is at
     * least 1 and below 150.
     */
    private float MAXSCALE = 150;
    private float MINSCALE = 1;
    private int Touch_mode;
    private float downX, downY;
    /**
     * The touch modes are only compared with each other, so their values only need to differ.
     */
    private static final int TOUCH_MODE_DRAG = 538;
    private static final int TOUCH_MODE_SCAL = 484;
    private TextView matTextView;

    GestureDetector gd;
    ScaleGestureDetector sd;
    //当前的变换矩阵
    private Matrix downmatrix;
    //缩放矩阵变换
    Matrix scalmatrix;
    private Matrix savedMatrix;

    Matrix third_matrix;
    private Matrix costomMatrix;
    private Bitmap bitmap;
    long last_time;
    float last_x;
    float last_y;
    private float image_x;
    private float image_y;
    private float image_scal;
    private boolean isautomove = false;
    int mMode;
    private Bitmap zoombitmap;

    /**
     * Both sizes start positive, so getScreenX and getScreenY return them as they are. They query
     * the display only when the four-argument constructor passes zero or a negative size.
     */
    private int ScreenX = 1080;
    private int ScreenY = 1920;

    /**
     * The grid of tile ids, as rows by columns. The column count sets the base tile side, which is
     * the screen width divided by the number of columns.
     */
    int[][] matlist;
    private boolean processed = false;
    /**
     * Field initializers run before any constructor body, so these fields take 1080 and 1920 even
     * when the four-argument constructor passes other sizes later.
     */
    float ScreenWidth = getScreenX();
    float ScreenHeight = getScreenY();
    String textneirong = "";
    /**
     * Marks that the base mosaic has been built, so setMatlist and Test build it only on their
     * first call; scaleBitmap sets it back to false when it is handed a null bitmap.
     */
    boolean flag = false;
    /**
     * Handshake between ConstantlyProcess and onDraw. The worker sets it to true after each check,
     * and onDraw takes the newest bitmap and clears it, which lets the worker compare matrices
     * again.
     */
    volatile boolean high_flag = false;
    private SweetAlertDialog progressDialog;
    private Matrix tmpcustomMat;
    private Matrix tmpthirdmat;

    float speed;
    private long thistreadid;
    private Matrix lastMatrix;
    private Bitmap lastHighBitmap;
    private String Camera_path;
    private TextView textView;
    //fling
    Thread initthread;
    float vel_X = 0;
    float vel_Y = 0;
    boolean should_auto_fling = false;
    float vel_Scale = 1;
    float vel_tmp_scal = 1;
    boolean should_auto_fling_scale = false;
    boolean isfingeron = false;
    /**
     * Set after each tile is drawn in generateBlockBitmap, so that the next onDraw picks up the
     * partly finished bitmap.
     */
    boolean updateflag = false;
    FlingAnimation flingX;
    FlingAnimation flingY;
    Bitmap operater_bitmap;
    /**
     * The newest screen-sized bitmap from a worker; HighConstantlyProcess draws into this same
     * object in place.
     */
    private volatile Bitmap tmp_bitmap;
    Matrix operater_matrix;
    /**
     * The matrix that tmp_bitmap was rendered under. generateHighBitmap compares this reference to
     * tell whether a newer render replaced it while it was drawing.
     */
    volatile Matrix tmp_matrix;
    Thread processthread;
    float vel_Scale_X = 0;
    float vel_Scale_Y = 0;
    ImageHelper imageHelper;
    ImageHelperLow imageHelperLow;
    Thread highprocessthread;
    /**
     * Loop condition for all three worker loops; onDetachedFromWindow sets it.
     */
    volatile boolean isdetached = false;
    /**
     * The context is cast to Activity, so any other kind of context throws ClassCastException
     * here.
     */
    public MyImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        activity=(Activity)context;
        this.init(attrs);
    }
    /**
     * The screen sizes are stored before init, because init and the getters read them.
     */
    public MyImageView(Context context, @Nullable AttributeSet attrs,int ScreenX,int ScreenY) {
        super(context, attrs);
        this.ScreenX=ScreenX;
        this.ScreenY=ScreenY;
        activity=(Activity)context;
        this.init(attrs);
    }


    public MyImageView(Context context) {
        super(context);
        activity=(Activity)context;
        this.init(null);
    }
    /**
     * Worker that keeps painting larger pictures over the current worker bitmap, using tmp_matrix
     * as the layout.
     */
    public class HighConstantlyProcess extends Thread{

        @Override
        public void run() {
            // Both image caches get their values here. generateMiddleBitmap, which runs on
            // ConstantlyProcess, also reads imageHelperLow.
            imageHelper=new ImageHelper();
            imageHelperLow=new ImageHelperLow();
            // There is no pause in this loop: while any input is null it spins, and otherwise it
            // calls generateHighBitmap again as soon as the last call returns.
            while (!isdetached){
                if (tmp_bitmap==null||matlist==null||tmp_matrix==null){
                }
                else {
                    generateHighBitmap(tmp_matrix,matlist);
                }
            }
        }
    }
    /**
     * Worker that watches the image matrix and renders the visible cells at middle quality
     * whenever the matrix's text form changes.
     */
    public class ConstantlyProcess extends  Thread{

        @Override
        public void run() {
            high_flag = false;
            //监测矩阵变化的线程
            while (!isdetached) {
                Log.v("ConstantlyProcess","1");
                if(!high_flag){
                    Matrix nowMat = getImageMatrix();
                    // The first pass only stores the matrix; continue skips setting high_flag, so
                    // the next pass compares against it.
                    if(savedMatrix== null){
                        savedMatrix = new Matrix(nowMat);
                        continue;
                    }else{
                        // Matrices are compared by their short text form, so two matrices whose
                        // printed values match count as unchanged.
                        if(nowMat.toShortString().compareTo(savedMatrix.toShortString())!=0){
                            savedMatrix = new Matrix(nowMat);
                            // The id of processthread is passed in and stored in thistreadid,
                            // which is only logged.
                            generateMiddleBitmap(savedMatrix,matlist,processthread.getId());
                            Log.v("ConstantlyProcess","0");
                        }
                    }
                    // This is set even when nothing changed, so the loop idles until onDraw clears
                    // it.
                    high_flag = true;
                }
            }
        }
    }

    public void setMatTextView(TextView matTextView) {
        this.matTextView = matTextView;
    }

    /**
     * Sets up the progress dialog, which setMatlist and Test dismiss, starts MyThread, installs a
     * placeholder bitmap and wires up the gesture handlers. All handlers copy costomMatrix and
     * third_matrix, which get their first values in onMeasure.
     */
    private void init(@Nullable AttributeSet attrs){

        Camera_path = FileManerger.getCameraPath(activity);
        getScreenX();
        getScreenY();
        progressDialog = new DialogHelper(activity).setProgressDialog("载入中","");
        paint = new Paint();

        bitmap = FileManerger.getLoacalBitmap("/mnt/sdcard/belvatia/1.etp");
        MyThread myThread = new MyThread();
        myThread.start();

        //设置一张初始图片
        Bitmap initbit = Bitmap.createBitmap(2, 2,Bitmap.Config.ARGB_4444);
        // setImageBitmap goes through the overridden setImageDrawable, so even this 2×2
        // placeholder is stretched to a screen-width square and becomes sourcebitmap.
        setImageBitmap(initbit);

        gd = new GestureDetector(new GestureDetector.SimpleOnGestureListener(){
            // Starts two independent FlingAnimations, one per axis, from the detector's velocities
            // in pixels per second, with friction 2. ACTION_DOWN cancels both.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                Log.v("fling",String.valueOf(velocityX)+"|"+String.valueOf(velocityY));
                vel_X = 10010;
                vel_Y = 10010;
                should_auto_fling = false;

                MyImageView imageView = MyImageView.this;
                // Adapter that the fling animates. getValue reads the x translation of the current
                // image matrix, and setValue writes the new value into third_matrix, costomMatrix
                // and the matrix returned by getImageMatrix, then posts a redraw.
                FloatPropertyCompat translationXProperty = new FloatPropertyCompat<View>("translationX") {
                    @Override
                    public float getValue(View object) {
                        Matrix now = getImageMatrix();
                        return MatrixHelper.getMatrixX(now);
                    }

                    @Override
                    public void setValue(View object, float value) {
                        MatrixHelper.setMatrixX(third_matrix,value);
                        MatrixHelper.setMatrixX(costomMatrix,value);
                        MatrixHelper.setMatrixX(getImageMatrix(),value);
                        postInvalidate();
                    }
                };

                // The same adapter for the y axis; the property name string is only a label for
                // the animation.
                FloatPropertyCompat translationYProperty = new FloatPropertyCompat<View>("translationX") {
                    @Override
                    public float getValue(View object) {
                        Matrix now = getImageMatrix();
                        return MatrixHelper.getMatrixY(now);
                    }

                    @Override
                    public void setValue(View object, float value) {
                        MatrixHelper.setMatrixY(third_matrix,value);
                        MatrixHelper.setMatrixY(costomMatrix,value);
                        MatrixHelper.setMatrixY(getImageMatrix(),value);
                        postInvalidate();
                    }
                };
                flingX = new
                        FlingAnimation(imageView, translationXProperty);
                flingX.setStartVelocity(velocityX).setFriction(2).start();
                flingY = new
                        FlingAnimation(imageView, translationYProperty);
                flingY.setStartVelocity(velocityY).setFriction(2).start();
                return true;
            }

            // Starts the workers, then animates the scale from its current value to three times
            // that value over 500 ms, around the tap point.
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                refresh();
                testX = e.getX();
                testY = e.getY();
                isautomove = true;
                float nowscal = MatrixHelper.getMatrixScal(getImageMatrix());
                final ValueAnimator animator = ValueAnimator.ofFloat(nowscal,nowscal * 3);
                animator.setDuration(500);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Matrix mat = new Matrix(getImageMatrix());
                        float value = (float) animator.getAnimatedValue();
                        float nowscal = MatrixHelper.getMatrixScal(mat);
                        // Each frame scales by target over current, not by a fixed step. For
                        // example, with a current scale of 2 and an animated value of 2.6, s = 1.3
                        // and the matrix ends at 2.6, so the result does not depend on how many
                        // frames run.
                        float s = value / nowscal;
                        costomMatrix.postScale(s,s,testX,testY);
                        third_matrix.postScale(s,s,testX,testY);
                        mat.postScale(s,s,testX,testY);

                        float finalscal = MatrixHelper.getMatrixScal(mat);
                        // A frame whose result falls outside the bounds is dropped. Starting at
                        // 60, the target is 180, so frames beyond 150 leave the image matrix as it
                        // was, while the other two matrices still take the ratio.
                        if(finalscal < MAXSCALE && finalscal >= MINSCALE){
                            setImageMatrix(mat);
                        }
                    }
                });
                animator.start();
                Log.v("TouchEvent","双击" + String.valueOf(getScaleX()));
                return true;
            }
        });
        sd = new ScaleGestureDetector(activity, new ScaleGestureDetector.SimpleOnScaleGestureListener(){
            // Switching to scale mode makes the drag branch in ACTION_MOVE stop; the next
            // ACTION_DOWN switches back to drag.
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                Touch_mode = TOUCH_MODE_SCAL;
                // Snapshots taken at the start of the gesture; onScale rescales these copies and
                // never the live matrix.
                downmatrix = new Matrix(getImageMatrix());
                tmpcustomMat = new Matrix(costomMatrix);
                Log.v("开始缩放：",downmatrix.toString());
                // The drag branch is the only code that reads these, and it does not run while the
                // mode is scale.
                downX = getWidth() / 2;
                downY = getHeight() / 2;
                return super.onScaleBegin(detector);
            }

            // Records the focus point and a scale velocity for MyThread, which polls
            // should_auto_fling_scale.
            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                Matrix nowmat = new Matrix(getImageMatrix());
                vel_Scale_X = detector.getFocusX();
                vel_Scale_Y = detector.getFocusY();
                float s = MatrixHelper.getMatrixScal(nowmat);
                // vel_tmp_scal holds the scale from before the last onScale step, and getTimeDelta
                // is in milliseconds. For example, 3.0 / 2.9 / 0.02 s gives about 51.7.
                vel_Scale = s / vel_tmp_scal / (detector.getTimeDelta() / 1000.0F);
                vel_tmp_scal = s;
                should_auto_fling_scale = true;
                Log.v("Span_log",String.valueOf(detector.getPreviousSpan()));
                super.onScaleEnd(detector);
            }

            // onScale returns the superclass's false, so the detector keeps measuring the span
            // from the start of the gesture. getScaleFactor is therefore the total factor since
            // onScaleBegin: a span going from 200 to 300 pixels gives 1.5, which turns a snapshot
            // scale of 2 into 3.
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Stores the scale from before this event, so that onScaleEnd can compare the
                // final scale with it.
                vel_tmp_scal = MatrixHelper.getMatrixScal(getImageMatrix());
                float scal = detector.getScaleFactor();
                Log.v("缩放中：",String.valueOf(detector.getFocusX()));
                Matrix nowmatrix = new Matrix(downmatrix);
                Matrix newthirdMatrix = new Matrix(third_matrix);
                Matrix costom_tmp = new Matrix(tmpcustomMat);
                // costomMatrix is rebuilt from its own snapshot with the same factor and focus
                // point, so it tracks the image matrix.
                costom_tmp.postScale(scal,scal,detector.getFocusX(),detector.getFocusY());
                nowmatrix.postScale(scal,scal,detector.getFocusX(),detector.getFocusY());
                costomMatrix = new Matrix(costom_tmp);
                third_matrix = new Matrix(newthirdMatrix);
                float finalscal = MatrixHelper.getMatrixScal(nowmatrix);
                // An out-of-range result leaves the image matrix at its last accepted value; the
                // next event starts again from the snapshot.
                if(finalscal < MAXSCALE && finalscal >= MINSCALE){
                    setImageMatrix(nowmatrix);
                }

                return super.onScale(detector);
            }
        });

        setOnTouchListener(new OnTouchListener() {
            // Both detectors see every event before the switch, and returning true consumes the
            // event, so the view gets no default click handling.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gd.onTouchEvent(event);
                sd.onTouchEvent(event);
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // The flings are null until the first fling, hence the check. Cancelling
                        // them lets the finger take over at once.
                        if(flingX != null && flingY != null){
                            flingX.cancel();
                            flingY.cancel();
                        }
                        should_auto_fling_scale = false;
                        should_auto_fling = false;
                        Touch_mode = TOUCH_MODE_DRAG;
                        // Snapshots taken on touch-down. Each move applies the total offset from
                        // the down point to these copies, so small errors do not build up from one
                        // event to the next.
                        downmatrix = new Matrix(getImageMatrix());
                        tmpcustomMat = new Matrix(costomMatrix);
                        tmpthirdmat = new Matrix(third_matrix);
                        downX = event.getX();
                        downY = event.getY();
                        Log.v("获取一个down","123");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(Touch_mode == TOUCH_MODE_DRAG){
                            Log.v("TouchEvent","拖动");
                            Matrix nowmatrix = new Matrix(downmatrix);
                            Matrix costommatrix = new Matrix(tmpcustomMat);
                            Matrix thirdmatrix = new Matrix(tmpthirdmat);
                            float scal = MatrixHelper.getMatrixScal(nowmatrix);
                            // For example, a touch-down at (100,100) followed by a move to
                            // (130,90) translates the snapshot by (30,-10).
                            nowmatrix.postTranslate(event.getX() - downX,event.getY() - downY);
                            costommatrix.postTranslate(event.getX() - downX,event.getY() - downY);
                            thirdmatrix.postTranslate(event.getX() - downX,event.getY() - downY);
                            costomMatrix = new Matrix(costommatrix);
                            third_matrix = new Matrix(thirdmatrix);
                            setImageMatrix(nowmatrix);
                            last_x = event.getX();
                            last_y = event.getY();
                            last_time = new Date().getTime();

                            image_x = image_x + (event.getX() - downX);
                            image_y = image_y + (event.getY() - downY);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Lifting the finger calls refresh, which starts the two workers the first
                        // time it runs.
                        refresh();
                        isfingeron = false;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        Log.v("TouchEvent","ponter按下");
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Returns the stored width; only when that width is not positive does it read the display size
     * and cache it. It falls back to 1080 without an activity.
     */
    private int getScreenX(){
        if(ScreenX > 0){
            return ScreenX;
        }else{
            if(activity != null){
                Point p = new Point();
                activity.getWindowManager().getDefaultDisplay().getSize(p);
                ScreenX = p.x;
                return p.x;
            }else{
                return 1080;
            }
        }
    }

    /**
     * Same as getScreenX for the height, falling back to 1920.
     */
    private int getScreenY(){
        if(ScreenY > 0){
            return ScreenY;
        }else{
            if(activity != null){
                Point p = new Point();
                activity.getWindowManager().getDefaultDisplay().getSize(p);
                ScreenY = p.y;
                return p.y;
            }else{
                return 1920;
            }
        }
    }

    /**
     * A BitmapDrawable gives back its own bitmap. Any other drawable is rendered into a new
     * ARGB_8888 bitmap at its intrinsic size, or 1×1 when the drawable reports no positive size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            if(bd.getBitmap() != null) {
                return bd.getBitmap();
            }
        }
        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Only a BitmapDrawable is accepted; any other type throws ClassCastException. The result is a
     * size×size square scaled without filtering, so the aspect ratio is not kept.
     */
    private Drawable resizeDrawable(Drawable inputDrawable,int size) {
        Bitmap originalBitmap = ((BitmapDrawable) inputDrawable).getBitmap();
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap,size, size, false);
        return new BitmapDrawable(getResources(), scaledBitmap);
    }

    /**
     * Every non-null drawable becomes a square one screen width wide, and its bitmap becomes
     * sourcebitmap, the base layer onDraw paints. A null drawable passes through and leaves
     * sourcebitmap unchanged.
     */
    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        Log.v("被调用！","Drawable");
        if(drawable != null){
            drawable = resizeDrawable(drawable,getScreenX());
            Log.v("被调用！","有效");
            sourcebitmap = drawableToBitmap(drawable);
            imagewidth = sourcebitmap.getWidth();
            imageheight = sourcebitmap.getHeight();
        }
        super.setImageDrawable(drawable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The two parallel matrices are copied from the image matrix before it is reset below, so
        // they keep the pre-reset values.
        costomMatrix = new Matrix(getImageMatrix());
        third_matrix = new Matrix(getImageMatrix());
        Matrix nowmat = new Matrix();
        nowmat.postTranslate(0,0);

        // Every measure pass resets the image matrix to identity, since a translation of (0,0)
        // changes nothing.
        setImageMatrix(nowmat);
        // The Init thread is started once; its run method is empty.
        if(initthread == null){
            initthread = new Init();
            initthread.start();
        }
        Log.v("MEASURE",String.valueOf(widthMeasureSpec) + "|" +String.valueOf(heightMeasureSpec));
    }

    /**
     * Draws up to three layers in order: the base mosaic, the latest worker bitmap and the last
     * high-detail bitmap. Later layers cover earlier ones where they have pixels.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        //根据矩阵变换拼图
        if(sourcebitmap != null){
            if(matTextView != null){
                matTextView.setText(getImageMatrix().toShortString());
            }
            // canvas.setMatrix replaces the canvas's whole matrix, so the base mosaic is drawn
            // through the image matrix alone.
            canvas.setMatrix(getImageMatrix());
            canvas.drawBitmap(sourcebitmap,0,0,new Paint());
            // Both flags take the same bitmap and matrix pair. Clearing high_flag is what lets
            // ConstantlyProcess check for a new matrix again.
            if(updateflag){
                operater_matrix = savedMatrix;
                operater_bitmap = tmp_bitmap;
                updateflag = false;
            }
            if(high_flag){
                operater_matrix = savedMatrix;
                operater_bitmap = tmp_bitmap;
                high_flag = false;
            }
            // The worker bitmap is drawn through a matrix that MatrixHelper derives from the
            // matrix it was rendered under and the current image matrix.
            if(operater_bitmap != null){
                canvas.setMatrix(MatrixHelper.getComparedMatrixToShow(operater_matrix,getImageMatrix()));
                canvas.drawBitmap(operater_bitmap,0,0,new Paint());
            }
            // The high-detail layer is drawn only when one exists and judgeMatrixUpdate returns
            // false for its matrix against the current one.
            if((lastMatrix != null && !MatrixHelper.judgeMatrixUpdate(lastMatrix,getImageMatrix())) && lastHighBitmap != null){
                if(lastMatrix != null){
                    canvas.setMatrix(MatrixHelper.getComparedMatrixToShow(lastMatrix,getImageMatrix()));
                    canvas.drawBitmap(lastHighBitmap,0,0,new Paint());
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The view leaves its window when its screen is destroyed: the worker threads end.
        isdetached = true;
    }

    /**
     * Euclidean distance between the first two pointers; pointers at (0,0) and (30,40) give 50.
     */
    private float distance(MotionEvent event) {
        float Sx = event.getX(1) - event.getX(0);
        float Sy = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(Sx * Sx + Sy * Sy);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    /**
     * Target_scale is a target width in pixels, and the height follows by the same ratio. A null
     * input clears flag and returns null.
     */
    private Bitmap scaleBitmap(Bitmap bitmap,float Target_scale){
        if(bitmap == null){
            flag = false;
        }
        if(bitmap == null){
            return null;
        }
        // For example, a 400×300 bitmap with a target of 100 gives s = 0.25, and the result is
        // 100×75.
        float s = Target_scale / bitmap.getWidth();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // 产生reSize后的Bitmap对象
        Matrix mat = new Matrix();
        mat.preScale(s, s);
        // createBitmap may hand back the source itself when no scaling is needed, but both paths
        // return whatever it gave.
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, mat, false);
        if (resizeBmp.equals(bitmap)) {

        } else {
            return resizeBmp;

        }
        return resizeBmp;
    }

    /**
     * Builds a row×col grid of random ids from 1 to 1000, since nextInt(1000) gives 0 to 999 and
     * one is added.
     */
    public int[][] generateRandlist(int row,int col){
        int [] tmp = {row,col};
        // Array.newInstance with the dimensions {row, col} creates the same array as new
        // int[row][col].
        int[][] mat = (int[][]) Array.newInstance(int.class, tmp);
        for(int i = 0;i < row;i++){
            for(int j = 0;j < col;j++){
                mat[i][j] = new Random().nextInt(1000);
                mat[i][j] = mat[i][j] + 1;
            }
        }
        return mat;
    }
    //这个函数加载出原始图像
    private Bitmap generateFullBitmap(int [][] mat){
        // Renders the whole grid once at screen width, as the base mosaic. Each distinct id is
        // loaded once and drawn into every cell that holds it. The grid needs at least one row,
        // because the column count comes from mat[0].
        int screenX = getScreenX();
        int rows = mat.length;
        //一行图片总数
        int columns = mat[0].length;
        //图片边长
        float length = screenX / (float)columns;
        //所有图片堆砌起来以后的全尺寸图片
        float bigbitmap_x = screenX;
        // With a width of 1080, 20 columns and 50 rows, the tile side is 54 and the mosaic is
        // 1080×2700.
        float bigbitmap_y = rows * length;
        // ARGB_4444 uses 2 bytes per pixel, so the 1080×2700 example takes about 5.8 MB.
        Bitmap bitmap = Bitmap.createBitmap((int)bigbitmap_x,(int)bigbitmap_y,Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        //记录已经加载过的图片。
        ArrayList<Integer> loadlist = new ArrayList<Integer>();
        for(int i = 0;i < rows;i++){
            for(int j = 0;j < columns;j++){
                // loadlist is searched linearly. It only stops a picture from being loaded again,
                // because the inner loops below already fill every cell with the same id.
                if(!loadlist.contains(mat[i][j])){
                    //在这里加载一张图片
                    Log.v("图片编号",String.valueOf(mat[i][j]));
                    // The file name is the id plus one. For grids from generateRandlist, that
                    // means files numbered 2 to 1001.
                    Bitmap tmpbitmap = FileManerger.getLoacalBitmap("/mnt/sdcard/belvatia/"+(mat[i][j] + 1)+".etp");
                    Bitmap tmpbitmap2 = scaleBitmap(tmpbitmap,length);
                    //遍历整个矩阵，将所有mat_num为此值的地方画满图片。
                    for(int p = 0;p < rows;p++){
                        for(int q = 0;q < columns;q++){
                            // When a file is missing and scaling returns null, those cells stay
                            // transparent in the mosaic.
                            if(mat[p][q] == mat[i][j] && tmpbitmap2 != null){
                                //在对应区域画图
                                canvas.drawBitmap(tmpbitmap2,q * length,p * length,new Paint());
                            }
                        }
                    }
                }
                loadlist.add(mat[i][j]);
            }
        }
        return bitmap;
    }
    /**
     * Checks every 100 ms for a pending scale fling and, while one runs, steps it every 10 ms.
     */
    public class MyThread extends Thread{

        @Override
        public void run() {
            while (!isdetached){
                try {
                    boolean flag = should_auto_fling;
                    if(should_auto_fling_scale){
                        while (should_auto_fling_scale){
                            Log.v("voltage",String.valueOf(vel_X) + "|" + String.valueOf(vel_Y));
                            Matrix nowmatrix = new Matrix(getImageMatrix());
                            // Checks first whether applying vel_Scale once more would leave the
                            // scale bounds, and leaves the inner loop if it would.
                            float preview_finalscal = MatrixHelper.getMatrixScal(nowmatrix) * vel_Scale;
                            if(preview_finalscal > MAXSCALE || preview_finalscal < MINSCALE){
                                break;
                            }
                            Log.v("vel_scale",String.valueOf(vel_Scale));
                            setImageMatrix(nowmatrix);
                            postInvalidate();
                            // This check runs before the decay below. Starting from 3, the values
                            // go 3, 2, 1.5, 1.25, 1.125, 1.0625, and at 1.0625 the distance to 1
                            // is under 0.1, so the fling flag clears.
                            if(Math.abs(vel_Scale - 1) < 0.1){
                                should_auto_fling_scale = false;
                                isfingeron = false;
                            }
                            // Each step halves the distance from 1.
                            vel_Scale = vel_Scale - (vel_Scale - 1) * 0.5f;
                            sleep(10);
                        }
                    }
                    flag = isautomove;
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Renders the cells visible under now_mat into a new screen-sized bitmap, then publishes it as
     * tmp_bitmap and tmp_matrix. Only the matrix's translation and uniform scale decide where each
     * cell goes.
     */
    private boolean generateMiddleBitmap(Matrix now_mat,int [][] mat,long thistreadid){
        Log.v("开始生产块","1");
        int screenx = getScreenX();
        int screeny = getScreenY();
        float x = MatrixHelper.getMatrixX(now_mat);
        float y = MatrixHelper.getMatrixY(now_mat);
        float s = MatrixHelper.getMatrixScal(now_mat);
        //一行中图片的数量
        int columns = mat[0].length;
        //一列中图片总数
        int rows = mat.length;
        //图片边长
        double length = (screenx / (double) columns) * s;
        // Each render allocates a new 1080×1920 ARGB_4444 bitmap of about 4.1 MB at the default
        // size.
        Bitmap b = Bitmap.createBitmap(screenx, screeny,Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(b);
        //记录已经加载过的图片。
        ArrayList<Integer> loadlist = new ArrayList<Integer>();
        for(int i = 0;i < rows;i++){
            for(int j = 0;j < columns;j++){
                // Cell (i,j) covers x + j·length to x + (j+1)·length horizontally, and likewise
                // vertically. A cell is skipped when it ends before the screen's left or top edge.
                if(x + j * length + length < 0  || (y + i * length + length < 0)){
                    continue;
                }
                // A cell is also skipped when it starts past the screen's right or bottom edge.
                // For example, with length 216 and x = -500, columns 0 to 1 are left of the screen
                // and column 2 is the first one drawn.
                if(x + j * length > getScreenX() || (y + i * length > getScreenY())){
                    continue;
                }
                if(loadlist.contains(mat[i][j])){
                    continue;
                }
                new FileManerger(activity,Camera_path);
                //在这里加载一张图片
                Log.v("图片编号",String.valueOf(mat[i][j]));
                int kind = -1;
                // The tile side is 1080 / columns × scale. At scale 1 with 25 columns it is 43.2,
                // so the first visible cell clears tmp_bitmap and the method returns false without
                // publishing anything.
                if(length>50){
                    if(length >200){
                        kind =1;
                    }else if(length == 200){
                        kind = 0;
                    }
                }else{
                    tmp_bitmap = null;
                    return false;
                }
                // Pictures come from imageHelperLow first, and from the local file only on a cache
                // miss; the loaded picture is then stored in the cache.
                Bitmap big_bitmap = imageHelperLow.getImage(mat[i][j]);
                if(big_bitmap == null){
                    big_bitmap = FileManerger.getLoacalBitmap("/mnt/sdcard/belvatia/"+(mat[i][j] + 1)+".etp");
                    imageHelperLow.setImage(mat[i][j],big_bitmap);
                }
                // The scaled picture is drawn into every cell with this id, including cells off
                // screen, which the canvas clips.
                Bitmap tmpbitmap2 = scaleBitmap(big_bitmap,(float)length);
                //遍历整个矩阵，将所有mat_num为此值的地方画满图片。
                for(int p = 0;p < rows;p++){
                    for(int q = 0;q < columns;q++){
                        if(mat[p][q] == mat[i][j] && tmpbitmap2 != null){
                            //在对应区域画图
                            canvas.drawBitmap(tmpbitmap2,(float)(q * length + x),(float)(p * length + y),new Paint());
                        }
                    }
                }
                loadlist.add(mat[i][j]);
            }
        }
        Log.v("coss","s");
        processed = true;
        textneirong = third_matrix.toString();
        // The bitmap is published before its matrix, so a reader can briefly see the new bitmap
        // paired with the old matrix.
        tmp_bitmap = b;
        // A copy is stored, so later changes to now_mat do not change the matrix recorded for this
        // bitmap.
        tmp_matrix = new Matrix(now_mat);
        this.thistreadid = thistreadid;
        hasupdated = false;
        Log.v("processthread","开始post" + String.valueOf(this.thistreadid));
        postInvalidate();
        return true;
    }


    boolean hasupdated = true;
    /**
     * Builds the middle-quality bitmap first, then paints larger pictures over it. The method
     * returns true without the second pass when the tiles are too small, and false when isfingeron
     * is set.
     */
    private boolean generateBlockBitmap(Matrix now_mat,int [][] mat,long thistreadid){
        boolean middle = generateMiddleBitmap(now_mat,mat,thistreadid);
        if(!middle){
            return true;
        }
        if(isfingeron){
            return false;
        }
        Log.v("开始生产块","1");
        int screenx = getScreenX();
        int screeny = getScreenY();
        float x = MatrixHelper.getMatrixX(now_mat);
        float y = MatrixHelper.getMatrixY(now_mat);
        float s = MatrixHelper.getMatrixScal(now_mat);
        //一行中图片的数量
        int columns = mat[0].length;
        //一列中图片总数
        int rows = mat.length;
        //图片边长
        double length = (screenx / (double) columns) * s;
        if(tmp_bitmap == null)
        {
            return  false;
        }
        // Draws in place into the bitmap that generateMiddleBitmap just published, so onDraw can
        // show the cells as each one is finished.
        Bitmap b = tmp_bitmap;
        Canvas canvas = new Canvas(b);
        //记录已经加载过的图片。
        ArrayList<Integer> loadlist = new ArrayList<Integer>();
        for(int i = 0;i < rows;i++){
            for(int j = 0;j < columns;j++){
                if(x + j * length + length < 0  || (y + i * length + length < 0)){
                    continue;
                }
                if(x + j * length > getScreenX() || (y + i * length > getScreenY())){
                    continue;
                }
                if(loadlist.contains(mat[i][j])){
                    continue;
                }
                new FileManerger(activity,Camera_path);
                //在这里加载一张图片
                Log.v("图片编号",String.valueOf(mat[i][j]));
                Bitmap big_bitmap = null;
                String photoName = null;
                // Cells wider than 200 pixels use the larger source pictures, and smaller cells
                // reuse the local tile files.
                if(length > 200){
                    String str = FileManerger.loadjson(activity);
                    try {
                        JSONArray jsonArray = new JSONArray(str);
                        // The id is used as an index into the JSON array. An index past its end
                        // throws JSONException, which is caught; the picture stays null, so the
                        // cell keeps its middle-quality image.
                        photoName =  jsonArray.getString(mat[i][j]);
                        // The requested size is capped at the screen width, so a 1500-pixel cell
                        // asks for 1080.
                        big_bitmap = FileManerger.getRotatedBitmap(Camera_path +photoName,length<getScreenX()?length:getScreenX());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    big_bitmap = FileManerger.getLoacalBitmap("/mnt/sdcard/belvatia/"+(mat[i][j] + 1)+".etp");
                }
                Bitmap tmpbitmap2 = scaleBitmap(big_bitmap,(float)length);
                //遍历整个矩阵，将所有mat_num为此值的地方画满图片。
                for(int p = 0;p < rows;p++){
                    for(int q = 0;q < columns;q++){
                        if(mat[p][q] == mat[i][j] && tmpbitmap2 != null){
                            //在对应区域画图
                            canvas.drawBitmap(tmpbitmap2,(float)(q * length + x),(float)(p * length + y),new Paint());
                            tmp_bitmap = b;
                            tmp_matrix = now_mat;
                            // After each tile is drawn, the flag and the posted redraw make onDraw
                            // pick up the progress.
                            updateflag = true;
                            postInvalidate();
                        }
                    }
                }
                loadlist.add(mat[i][j]);
            }
        }
        Log.v("coss","s");
        processed = true;
        textneirong = third_matrix.toString();
        tmp_bitmap = b;
        tmp_matrix = new Matrix(now_mat);
        this.thistreadid = thistreadid;
        hasupdated = false;
        Log.v("processthread","开始post" + String.valueOf(this.thistreadid));
        postInvalidate();
        return true;
    }

    /**
     * Paints larger pictures over tmp_bitmap, using the layout of the matrix it was rendered
     * under. The method returns false without finishing when the view's scale is below 2 or when
     * judgeMatrixUpdate reports that the image matrix has moved on.
     */
    private boolean generateHighBitmap(Matrix last,int [][] mat){
        // Below twice the base size, the middle-quality render alone is used.
        if(MatrixHelper.getMatrixScal(getImageMatrix()) < 2){
            return false;
        }
        Log.v("开始生产块","1");
        int screenx = getScreenX();
        int screeny = getScreenY();
        // The same test runs before every cell, so a gesture stops the pass partway.
        if(last != null && MatrixHelper.judgeMatrixUpdate(last,getImageMatrix())){
            return false;
        }

        float x = MatrixHelper.getMatrixX(last);
        float y = MatrixHelper.getMatrixY(last);
        float s = MatrixHelper.getMatrixScal(last);
        //一行中图片的数量
        int columns = mat[0].length;
        //一列中图片总数
        int rows = mat.length;
        //图片边长
        double length = (screenx / (double) columns) * s;
        if(tmp_bitmap == null)
        {
            return  false;
        }
        // Drawing goes into the published bitmap itself, not a copy, so onDraw may show it half
        // finished.
        Bitmap b = tmp_bitmap;
        Canvas canvas = new Canvas(b);
        //记录已经加载过的图片。
        ArrayList<Integer> loadlist = new ArrayList<Integer>();
        for(int i = 0;i < rows;i++){
            for(int j = 0;j < columns;j++){
                //若加载过程中，当前矩阵图像停止（刷新），那么中断掉加载过程。
                if(last != null && MatrixHelper.judgeMatrixUpdate(last,getImageMatrix())){
                    return false;
                }
                if(x + j * length + length < 0  || (y + i * length + length < 0)){
                    continue;
                }
                if(x + j * length > getScreenX() || (y + i * length > getScreenY())){
                    continue;
                }
                if(loadlist.contains(mat[i][j])){
                    continue;
                }
                new FileManerger(activity,Camera_path);
                //在这里加载一张图片
                Log.v("图片编号",String.valueOf(mat[i][j]));
                Bitmap big_bitmap = null;
                String photoName = null;
                // With 1080 pixels and 20 columns, a scale of 4 gives a side of 216, which takes
                // the larger pictures, while a scale of 3 gives 162, which takes the tile files.
                if(length > 200){
                    String str = FileManerger.loadjson(activity);
                    try {
                        JSONArray jsonArray = new JSONArray(str);
                        photoName =  jsonArray.getString(mat[i][j]);
                        // Large pictures are cached in imageHelper by id, so after the first pass
                        // a second pass at the same zoom loads nothing from disk.
                        big_bitmap = imageHelper.getImage(mat[i][j]);
                        if(big_bitmap == null){
                            big_bitmap = FileManerger.getRotatedBitmap(Camera_path +photoName,length<getScreenX()?length:getScreenX());
                            imageHelper.setImage(mat[i][j],big_bitmap);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    big_bitmap = FileManerger.getLoacalBitmap("/mnt/sdcard/belvatia/"+(mat[i][j] + 1)+".etp");
                }
                // When a picture fails to load, its cells are left as the middle-quality image.
                if(big_bitmap != null){
                    Bitmap tmpbitmap2 = scaleBitmap(big_bitmap,(float)length);
                    //遍历整个矩阵，将所有mat_num为此值的地方画满图片。
                    for(int p = 0;p < rows;p++){
                        for(int q = 0;q < columns;q++){
                            if(mat[p][q] == mat[i][j]){
                                //在对应区域画图
                                canvas.drawBitmap(tmpbitmap2,(float)(q * length + x),(float)(p * length + y),new Paint());
                                postInvalidate();
                            }
                        }
                    }
                }
                loadlist.add(mat[i][j]);
            }
        }
        Log.v("coss","s");
        processed = true;
        textneirong = third_matrix.toString();
        // These are kept for onDraw's third layer, which is drawn only while the image matrix
        // matches lastMatrix.
        if(b != null){
            lastHighBitmap = b;
            lastMatrix = last;
        }
        // Reference comparison: when generateMiddleBitmap has published a newer matrix meanwhile,
        // tmp_bitmap is left as that newer bitmap.
        if(tmp_matrix == last){
            tmp_bitmap = b;
            hasupdated = false;
        }
        Log.v("processthread","开始post" + String.valueOf(thistreadid));
        postInvalidate();
        return true;
    }

    /**
     * Starts each worker only once, and ConstantlyProcess first; double taps and finger lifts call
     * this.
     */
    private void refresh(){
        if(processthread == null){
            processthread = new ConstantlyProcess();
            processthread.start();
        }
        if(highprocessthread == null){
            highprocessthread = new HighConstantlyProcess();
            highprocessthread.start();
        }
    }
    /**
     * Started from onMeasure only when initthread is null; its run method does nothing.
     */
    public class Init extends Thread{

        private static final String TAG = "My Thread ===> ";

        @Override
        public void run() {
        }
    }

    //设置矩阵列表
    public void setMatlist(int[][] mat){
        // The workers read the grid on their next pass, so a later call changes what they render
        // without rebuilding the base mosaic.
        matlist = mat;
        if(!flag){
            //没有加载过就加载
            sourcebitmap = generateFullBitmap(matlist);
            // The mosaic is built on the calling thread before the dialog created in init is
            // dismissed.
            postInvalidate();
            progressDialog.dismiss();
            flag = true;
        }
    }
    /**
     * Same first-load path as setMatlist, but with a random 50×20 grid.
     */
    public void Test(){
        Log.e("test被执行","asd");
        if(!flag){
            //如果还没加载过，则加载
            matlist = generateRandlist(50,20);
            // With a 1080-pixel width, 20 columns give 54-pixel tiles and a 1080×2700 base mosaic.
            sourcebitmap = generateFullBitmap(matlist);
            postInvalidate();
            progressDialog.dismiss();
            flag = true;
        }
    }


}
