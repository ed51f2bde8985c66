/*
 * Builds the answer bar for one single- or multiple-choice question, with one control per
 * character of the options string. An answer longer than one character gives CheckBoxCenter
 * controls added straight to the bar; otherwise RadioButtonCenter controls go into one horizontal
 * RadioGroup. The listeners store the user's choice in this view's tag, and showAnswers marks
 * correct options right and checked wrong options wrong. init reads options, answer, showConfirm
 * and selected, so the five-argument constructor assigns them before calling it.
 */
package com.valrora.wigget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valrora.activity.R;

/**
 * 单/多项选择题
 */
public class OptionsLan extends LinearLayout {
    private Context context;
    /**
     * Defaults for the one- and two-argument constructors: four options with A as the answer,
     * which builds a single-choice group.
     */
    private String options = "ABCD"; // 选项
    private String answer = "A"; // 答案
    private boolean showConfirm; // 是否显示确定按钮
    /**
     * Letters already chosen, matched with contains in init.
     */
    private String selected = ""; // 选中状态
    private LinearLayout bottomBar; // 底部放单/多项选择题的选项的ll
    private Button confirmButton;// "确定"按钮
    private ImageView prevImage;//上一题
    private ImageView nextImage;//下一题
    /**
     * Created at field initialisation, before any constructor body runs, so init can attach them;
     * both hold this view so they can set its tag.
     */
    private RadioGroup.OnCheckedChangeListener radioListener = new RadioCheckListener(this);
    private CompoundButton.OnCheckedChangeListener checkBoxListener = new CheckedTagListener(
            this);

    public OptionsLan(Context context) {
        super(context);
        init(context);
    }

    public OptionsLan(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OptionsLan(Context context, String options, String answer,
            boolean showConfirm, String selected) {
        super(context);
        this.options = options;
        this.answer = answer;
        this.showConfirm = showConfirm;
        // A null selection becomes the empty string, which contains no letter, so no control
        // starts checked.
        this.selected = selected == null ? "" : selected;
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.options_lan, this, true);
        confirmButton = (Button) findViewById(R.id.bt_queren);
        prevImage = (ImageView) findViewById(R.id.iv_shangyiti);
        nextImage = (ImageView) findViewById(R.id.iv_xiayiti);
        // With showConfirm false the confirm button is removed from the layout, and the last
        // option gets the right-hand style instead of the middle one.
        if (!showConfirm) {
            confirmButton.setVisibility(View.GONE);
        }
        bottomBar = (LinearLayout) findViewById(R.id.ll_bottomBar);
        // Each check box, or the single RadioGroup, fills the width with weight 1, so the check
        // boxes share the bar equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        params.setMargins(1, 0, 0, 0);
        // 多项选择题
        if (answer.length() > 1) {// 答案多于一个字母时为多项选择题
            Character choice = null;
            for (int i = 0; i < options.length(); ++i) {
                if (i == 0) {
                    // The style attribute is chosen by position: checkbox_left for the first
                    // option, checkbox_right for the last when no confirm button follows, and
                    // checkbox_middle otherwise. Example: options "ABCD" without confirm give
                    // left, middle, middle, right; with confirm they give left and three middles.
                    CheckBox checkBox = new CheckBoxCenter(context, null, R.attr.checkbox_left);
                    choice = options.charAt(i);
                    checkBox.setText(choice + "");
                    bottomBar.addView(checkBox, params);
                    checkBox.setOnCheckedChangeListener(checkBoxListener);
                    // setChecked runs after the listener is attached, so restoring a saved
                    // selection also notifies the listener.
                    if (selected.contains(choice + "")) {
                        checkBox.setChecked(true);
                    }
                } else if (!showConfirm && i == options.length() - 1) {
                    CheckBox checkBox = new CheckBoxCenter(context, null,
                            R.attr.checkbox_right);
                    choice = options.charAt(i);
                    checkBox.setText(choice + "");
                    bottomBar.addView(checkBox, params);
                    checkBox.setOnCheckedChangeListener(checkBoxListener);
                    if (selected.contains(choice + "")) {
                        checkBox.setChecked(true);
                    }
                } else {
                    CheckBox checkBox = new CheckBoxCenter(context, null,
                            R.attr.checkbox_middle);
                    choice = options.charAt(i);
                    checkBox.setText(choice + "");
                    bottomBar.addView(checkBox, params);
                    checkBox.setOnCheckedChangeListener(checkBoxListener);
                    if (selected.contains(choice + "")) {
                        checkBox.setChecked(true);
                    }
                }
            }
        } else {
            // 单项选择题：RadioGroup
            RadioGroup radioGroup = new RadioGroup(context);
            radioGroup.setOrientation(RadioGroup.HORIZONTAL);
            // The group listener is attached before any button is added, so checking a restored
            // selection below notifies it too.
            radioGroup.setOnCheckedChangeListener(radioListener);
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 2.0f);
            layoutParams.setMargins(1, 0, 0, 0);
            Character choice = null;
            for (int i = 0; i < options.length(); ++i) {
                if (i == 0) {
                    RadioButton radio = new RadioButtonCenter(context, null,
                            R.attr.checkbox_left);
                    choice = options.charAt(i);
                    radio.setText(choice + "");
                    radioGroup.addView(radio, layoutParams);
                    // If selected holds several letters, several buttons are checked in turn and
                    // the group keeps only the last one checked.
                    if (selected.contains(choice + "")) {
                        radio.setChecked(true);
                    }
                } else if (!showConfirm && i == options.length() - 1) {
                    RadioButton radio = new RadioButtonCenter(context, null,
                            R.attr.checkbox_right);
                    choice = options.charAt(i);
                    radio.setText(choice + "");
                    radioGroup.addView(radio, layoutParams);
                    if (selected.contains(choice + "")) {
                        radio.setChecked(true);
                    }
                } else {
                    RadioButton radio = new RadioButtonCenter(context, null,
                            R.attr.checkbox_middle);
                    choice = options.charAt(i);
                    radio.setText(choice + "");
                    radioGroup.addView(radio, layoutParams);
                    if (selected.contains(choice + "")) {
                        radio.setChecked(true);
                    }
                }
            }
            bottomBar.addView(radioGroup, params);
        }
    }

    /**
     * Walks the bar's children: a RadioGroup is searched for RadioButtonCenter options, and a
     * CheckBox is itself one option. An option whose letter is in answer gets the right image, a
     * checked option outside answer gets the wrong image, and the others keep their image.
     */
    public void showAnswers() {
        int viewCount = bottomBar.getChildCount();
        for (int i = 0; i < viewCount; i++) {
            View child = bottomBar.getChildAt(i);// 单/多项选择题逻辑
            if (child instanceof RadioGroup) { // 单项选择题逻辑
                for (int k = 0; k < ((RadioGroup) child).getChildCount(); k++) {
                    View grandson = ((RadioGroup) child).getChildAt(k);
                    if (grandson instanceof RadioButtonCenter) {
                        RadioButtonCenter rb = (RadioButtonCenter) grandson;
                        String option = (String) rb.getText();
                        // Example: answer "AC" marks A and C right whether checked or not, and a
                        // checked B is marked wrong.
                        if (answer.contains(option)) {
                            rb.setButton(R.drawable.right);
                        } else if (!answer.contains(option)
                                && rb.isChecked()) {
                            rb.setButton(R.drawable.wrong);
                        }
                    }
                }
            } else if (child instanceof CheckBox) {// 多项选择题逻辑
                // Every CheckBox placed in the bar by init is a CheckBoxCenter, so this cast holds
                // for the view's own children.
                CheckBoxCenter cb = (CheckBoxCenter) child;
                String option = (String) cb.getText();
                if (answer.contains(option)) {
                    cb.setButton(R.drawable.right);
                } else if (!answer.contains(option) && cb.isChecked()) {
                    cb.setButton(R.drawable.wrong);
                }
            }
        }
    }
}
