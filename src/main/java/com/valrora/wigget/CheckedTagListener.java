/*
 * Tracks which answer buttons are checked as a string in the options view's tag: checking adds the
 * button's label, and unchecking removes it.
 */
package com.valrora.wigget;

import android.widget.CompoundButton;

class CheckedTagListener implements CompoundButton.OnCheckedChangeListener{
	final OptionsLan options;
	
	CheckedTagListener(OptionsLan options) {
		this.options = options;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String data = (String) options.getTag();
        // A view with no tag yet starts from an empty selection.
        if (data == null) {
        	data = "";
        }
        String label = buttonView.getText().toString();
        if (isChecked) {
            // Kept in the options' order (A→Z), as the answers are written.
            char[] letters = (data + label).toCharArray();
            // For example, tag "C" and label "A" give "AC".
            java.util.Arrays.sort(letters);
            data = new String(letters);
        } else {
            if (data.contains(label)) {
            	data = data.replace(label, "");
            }
        }
        options.setTag(data);
	}

}
