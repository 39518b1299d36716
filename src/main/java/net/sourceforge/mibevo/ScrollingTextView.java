package net.sourceforge.mibevo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class ScrollingTextView extends View {
	@SuppressWarnings("unused")
	private static final String TAG = "ScrollingTextView";

	Paint p;
	Rect textBounds;
	String text;
	boolean have_last_time;
	long last_time;
	/**
	 * Negative start offset: the text begins 32 px to the right and scrolls in.
	 */
	final float initial_step_c = -32.0f;
	float step;

	public ScrollingTextView(Context context, AttributeSet attr) {
		super(context, attr);
		p = new Paint();
		textBounds = new Rect();
		text = "";
		have_last_time = false;
		last_time = 0;
		step = initial_step_c;

		last_time = SystemClock.elapsedRealtime();
		p.setFlags(Paint.ANTI_ALIAS_FLAG);
		TypedArray a = context.getTheme().obtainStyledAttributes(
		    attr,
		    R.styleable.ScrollingTextView,
		    0, 0);
		try {
			text = a.getString(R.styleable.ScrollingTextView_text);
			p.setColor(a.getColor(R.styleable.ScrollingTextView_textColor, Color.WHITE));
			DisplayMetrics dm = new DisplayMetrics();
	        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	        wm.getDefaultDisplay().getMetrics(dm);
			// The default text size is 18 scaled pixels, so it follows the user's font scale; for
			// example, 27 px at a scaledDensity of 1.5.
			float default_size_pixels = 18.0f * dm.scaledDensity;
			p.setTextSize(a.getDimension(R.styleable.ScrollingTextView_textSize, default_size_pixels));
		} finally {
			a.recycle();
		}
	}

	String getText() {
		return text;
	}

	void setText(String text) {
		// A null here would make the later getTextBounds calls throw.
		this.text = text;
    	// need to call this, in order to ensure onDraw() (re-)called
    	invalidate();
	}

    @Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
   	 	String text = getText();
        p.getTextBounds(text, 0, text.length(), textBounds);
        
        // let's just return all the width that we're given
        int required_width = MeasureSpec.getSize(widthMeasureSpec);
        
        // hopefully this leaves enough room for descenders even for fonts (like DroidSans) with low descenders 
        int required_height = textBounds.bottom - textBounds.top;
        
    	// call this to confirm measured width/height
        setMeasuredDimension(required_width, required_height);
    }

    @Override 
    protected void onDraw(final Canvas canvas) { 
        String text = getText();

        p.getTextBounds(text, 0, text.length(), textBounds);
        // right is used as the width of the text; a left bearing is not subtracted.
        int text_wid = textBounds.right;
        if( text_wid > canvas.getWidth() ) {
			long time_now = SystemClock.elapsedRealtime();
			int elapsed_time = 0;
			// The first frame after the text starts scrolling moves 0 px, so there is no jump from
			// a stale time.
			if( have_last_time )
				elapsed_time = (int)(time_now - last_time);
			last_time = time_now;
			have_last_time = true;
	    	// how many pixels to go per ms
	    	float pixels_per_ms = canvas.getWidth()/10000.0f; // want to scroll across in 10s
    		step += elapsed_time * pixels_per_ms;
        	// to avoid glitches going from off-scroll to scrolled state, ensure this goes negative, and keep that going
        	int curr_step = -(int)step;
			// Once the text has gone fully off to the left, it restarts from the right edge.
			if( curr_step < -text_wid )
				step = -canvas.getWidth();
			canvas.drawText(text, curr_step, -textBounds.top, p);
        }
        else {
        	// Text that fits is drawn still, and the scroll state is reset for the next time it
        	// overflows.
        	have_last_time = false;
        	step = initial_step_c;
        	canvas.drawText(text, 0, -textBounds.top, p);
        }
		// Always asks for another frame, so the view redraws for as long as it is shown, even when
		// nothing moves.
		invalidate();
    } 
}
