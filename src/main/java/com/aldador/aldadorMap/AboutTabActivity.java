/*
 * Hosts a tabbed screen with four box-button tabs, and the launching intent decides which of them
 * are visible. selectTab is the single switching path: it records the chosen index, updates each
 * tab's selected look, replaces the content area with a freshly built page, then configures the
 * title bar from that page's OvTabInfo. Title-bar clicks and activity results go to whichever page
 * is current, and touch events also go to it when it is the calendar page.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.MyBoxTextButton;
import com.aldador.aldadorLib.StringRes;

public class AboutTabActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Static, so the last chosen index is shared by every instance and outlives the activity;
     * onCreate still selects a tab explicitly.
     */
    static int selectedIndex = 0;
    TextView titleText;
    Button leftButton;
    Button rightButton;
    LinearLayout contentLayout;
    RelativeLayout containerLayout;
    MyBoxTextButton aboutButton;
    MyBoxTextButton calendarButton;
    MyBoxTextButton toolboxButton;
    MyBoxTextButton convertButton;
    /**
     * Non-null only while the calendar tab is shown, so dispatchTouchEvent can offer it each touch
     * first.
     */
    CalendarPage calendarPage;
    TabInfoProvider currentPage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read before anything is laid out, since showCalendar and convertMode decide
        // below which tabs stay visible.
        if (!readIntentExtras()) {
            finish();
            return;
        }
        setContentView(R.layout.about_tab);

        titleText = (TextView) findViewById(R.id.textView_tTitle);
        leftButton = (Button) findViewById(R.id.btn_titleLeft);
        rightButton = (Button) findViewById(R.id.btn_titleRight);
        contentLayout = (LinearLayout) findViewById(R.id.linearLayout_about);
        aboutButton = (MyBoxTextButton) findViewById(R.id.btn_about);
        calendarButton = (MyBoxTextButton) findViewById(R.id.btn_calendar);
        toolboxButton = (MyBoxTextButton) findViewById(R.id.btn_toolbox);
        convertButton = (MyBoxTextButton) findViewById(R.id.btn_conv);
        containerLayout = (RelativeLayout) findViewById(R.id.relativeLayout);

        setTexts();

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        aboutButton.setOnClickListener(this);
        calendarButton.setOnClickListener(this);
        toolboxButton.setOnClickListener(this);
        convertButton.setOnClickListener(this);

        // Example: with bConvert true, only the conversion tab is selected and the container
        // layout is hidden. With both flags false, every tab button and the container are hidden
        // and the about page shows alone. With only bShowCalendar true, the about and calendar
        // tabs remain.
        if (convertMode) {
            ViewUtil.setVisibility(containerLayout, View.GONE);
            selectTab(convertButton);
        } else {
            if (!showCalendar) {
                ViewUtil.setVisibility(aboutButton, View.GONE);
                ViewUtil.setVisibility(calendarButton, View.GONE);
                ViewUtil.setVisibility(containerLayout, View.GONE);
            }
            ViewUtil.setVisibility(toolboxButton, View.GONE);
            ViewUtil.setVisibility(convertButton, View.GONE);
            selectTab(aboutButton);
        }
    }

    boolean showCalendar = false;
    boolean convertMode = false;

    /**
     * With no extras both flags keep their false defaults; missing keys also read as false through
     * getBoolean.
     */
    boolean readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (null == bundle) {
            return true;
        }
        showCalendar = bundle.getBoolean("bShowCalendar");
        convertMode = bundle.getBoolean("bConvert");
        return true;
    }

    public void setTexts() {
        ViewUtil.setText(titleText, StringRes.get("介绍"));
        ViewUtil.setText(aboutButton, StringRes.get("介绍"));
        ViewUtil.setText(calendarButton, StringRes.get("万年历"));
        ViewUtil.setText(toolboxButton, StringRes.get("工具箱"));
        ViewUtil.setText(convertButton, StringRes.get("换算"));
    }

    /**
     * Returns false and changes nothing when v is not one of the four tabs; onClick relies on this
     * to ignore other views.
     */
    public boolean selectTab(View v) {
        View[] viewArray = {aboutButton, calendarButton, toolboxButton, convertButton};
        boolean bIsExistView = false;
        // Matching is by reference; index order 0 to 3 is about, calendar, toolbox, convert, and
        // the branches below must keep that order.
        for (int i = 0; i < viewArray.length; ++i) {
            if (viewArray[i] == v) {
                selectedIndex = i;
                bIsExistView = true;
            }
        }
        if (false == bIsExistView) {
            return false;
        }

        aboutButton.setSelectedState(selectedIndex == 0);
        calendarButton.setSelectedState(selectedIndex == 1);
        toolboxButton.setSelectedState(selectedIndex == 2);
        convertButton.setSelectedState(selectedIndex == 3);

        // Old page views are dropped and both page references cleared before the new page is
        // built, so the previous calendar page stops receiving touches and results go only to the
        // new page.
        contentLayout.removeAllViewsInLayout();
        contentLayout.removeAllViews();
        currentPage = null;
        calendarPage = null;

        if (selectedIndex == 0) {
            AboutPage aboutPage = new AboutPage(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            contentLayout.addView(aboutPage.view, lp);
            currentPage = aboutPage;
        } else if (selectedIndex == 1) {
            CalendarPage calendar_page = new CalendarPage(this);
            calendarPage = calendar_page;
            contentLayout.addView(calendar_page.view);
            currentPage = calendar_page;
        } else if (selectedIndex == 2) {
            ToolboxPage toolbox_page = new ToolboxPage(this);
            contentLayout.addView(toolbox_page.view);
            currentPage = toolbox_page;
        } else if (selectedIndex == 3) {
            TvUnitConv tvUnitConv = new TvUnitConv(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            lp.leftMargin = 6;
            lp.topMargin = 6;
            lp.rightMargin = 6;
            lp.bottomMargin = 6;
            contentLayout.addView(tvUnitConv, lp);
            currentPage = tvUnitConv;
        }
        // Title buttons start INVISIBLE, keeping their space, and are shown only when the page's
        // tab info supplies text. The left button's visibility follows leftText, but its label is
        // not set from it. A null title keeps the previous title text. Example: rightText "OK"
        // with null leftText shows only the right button, labelled OK.
        int isLeftVisible = View.INVISIBLE;
        int isRightVisible = View.INVISIBLE;
        if (currentPage != null) {
            OvTabInfo tabInfo = currentPage.getOvTabInfo();
            if (null != tabInfo.leftText) {
                isLeftVisible = View.VISIBLE;
            }
            if (null != tabInfo.rightText) {
                isRightVisible = View.VISIBLE;
                ViewUtil.setText(rightButton, tabInfo.rightText);
            }
            if (null != tabInfo.title) {
                ViewUtil.setText(titleText, tabInfo.title);
            }
        }
        ViewUtil.setVisibility(leftButton, isLeftVisible);
        ViewUtil.setVisibility(rightButton, isRightVisible);
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The calendar page sees each touch before normal dispatch; when it returns true the event
        // is consumed and no child view gets it.
        if (calendarPage != null) {
            if (calendarPage.handleTouchEvent(ev)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-negative return means ViewUtil's dispatcher handled the result, so it is not
        // forwarded to the page.
        if (ViewUtil.dispatchActivityResult(this, requestCode, resultCode, data) >= 0) {
            return;
        }
        if (currentPage == null) {
            return;
        }
        currentPage.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Title buttons go to the current page with a flag telling which one was pressed; every
        // other click is tried as a tab selection.
        if (v == leftButton || v == rightButton) {
            if (currentPage == null) {
                return;
            }
            currentPage.onTitleButtonClick(v == leftButton);
            return;
        }
        if (selectTab(v)) {
            return;
        }
    }
}
