/*
 * A surface view that starts one background thread each time its surface is created. That thread
 * draws a single blue rectangle once. The start flag is set on creation and cleared on
 * destruction, and the thread checks it before locking the canvas.
 */
package com.mileno.locknow.lockscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class LockSurfaceView extends SurfaceView implements SurfaceHolder.Callback{

	SurfaceHolder holder;
	boolean start;
	
	public LockSurfaceView(Context ctx) {
		super(ctx);
		holder = this.getHolder();
		holder.addCallback(this);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		start = true;
		// Each thread draws once and ends, so surfaceChanged brings no redraw.
		new Thread(new MyThread()).start();
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		start=false;
		
	}
	class MyThread implements Runnable{

		@Override
		public void run() {
			if(start){
				Canvas c = holder.lockCanvas(null);
				// The surface can go between the check and the lock; then there is no canvas.
				if (c == null) {
					return;
				}
				Paint mPaint = new Paint();
				mPaint.setColor(Color.BLUE);
				// The rectangle spans x 40 to 80 and y 60 to 80 in pixels, which is 40 wide and 20
				// tall.
				c.drawRect(new RectF(40f, 60f, 80f, 80f), mPaint);
				holder.unlockCanvasAndPost(c);
			}
			
		}
		
	}

}
