package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Arrays;

public class MyTextView extends AppCompatTextView {

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
	/**
	 * Splits text greedily one character at a time, cutting a line once the measured prefix
	 * would exceed maxWidth. The array has one slot per character, since every line holds at
	 * least one character, and one more for the empty rest after a last character that is wider
	 * than maxWidth on its own. Unused slots stay null.
	 */
	private String[] splitLines(String text, Paint paint, float maxWidth) {
    	int textLength = text.length();
    	float contentWidth = paint.measureText(text);
    	float remain = contentWidth;
    	if(remain <= maxWidth) {
    		return new String[] {
    			text
    		};
    	}
    	int lineCount = textLength + 1;
    	String[] lines = new String[lineCount];
    	float singleWidth;
    	int lineIdx = 0;
		
		int i, j;
		for (i=0, j=1; i<textLength; j++) {
			singleWidth = paint.measureText(text, i, j);
			if (singleWidth > maxWidth) {
				int end = j - 1 > i ? j - 1 : j;
				lines[lineIdx] = (String) text.subSequence(i, end);
				lineIdx++;
				i = end;
			}
			if (j == textLength) {
				lines[lineIdx] = (String) text.subSequence(i, j);
				break;
			}
		}
    	
    	return lines;
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	float contallyPadding = AppSettings.scale*6;
        TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        // The first baseline sits one line height down, raised by a padding that scales with
        // AppSettings.scale.
        float y = lineHeight - contallyPadding;
        String content = getText().toString();
        
        // Lines wrap at the view width less 10 px.
        String[] lines = splitLines(content, textPaint, getWidth()-10);
        
        System.out.printf("line indexs: %s\n", Arrays.toString(lines));
        
        for(String line : lines) {
        	// Skips the trailing null slots left by splitLines.
        	if(line == null) {
        		continue;
        	}
        	canvas.drawText(line, 0, y, textPaint);
        	y += lineHeight + fm.leading;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
