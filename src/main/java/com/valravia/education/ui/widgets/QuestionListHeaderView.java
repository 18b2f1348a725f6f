/*
 * Header for a question list that inflates its layout into itself and switches between an
 * empty-state hint and a title area. setSize picks which one is visible from the item count, and
 * setTotalCount writes the count into the title, so callers update both when the list changes.
 */
package com.valravia.education.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valravia.education.teacherqa.R;

/**
 * 问题列表的头视图
 */
public class QuestionListHeaderView extends LinearLayout implements View.OnClickListener {
    
    private View hintView;
    private View titleView;
    private TextView titleTextView;
    
    public QuestionListHeaderView(Context context) {
        super(context);
        init();
    }
    
    public QuestionListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public QuestionListHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    /**
     * Every constructor calls this, so the child views exist before any setter runs; calling it
     * again would inflate a second copy into this layout.
     */
    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_question_list_header, this);
        hintView = findViewById(R.id.layout_question_list_header_no_hint);
        titleView = findViewById(R.id.layout_question_list_header_title_area);
        titleTextView = (TextView)findViewById(R.id.layout_question_list_header_title_view);
        
        setGravity(Gravity.CENTER);
    }
    
    @Override
    public void onClick(View v) {
        
    }
    
    /**
     * The background is cast directly, so this works only when it is a BitmapDrawable; any other
     * or missing background throws.
     */
    public Bitmap getBitmap() {
       return ((BitmapDrawable)getBackground()).getBitmap();
    }
    
    public void setSize(int size) {
    	// Zero shows the hint and hides the title; any other value, negative included, shows the
    	// title.
    	if(size == 0) {
    		hintView.setVisibility(View.VISIBLE);
        	titleView.setVisibility(View.GONE);
    	} else {
    		hintView.setVisibility(View.GONE);
        	titleView.setVisibility(View.VISIBLE);
    	}
    }
    
    public void setTotalCount(int size) {
        titleTextView.setText("我的问题("+size+")");
    }
	
}
