/*
 * Stores the text of the newly checked radio button as the OptionsLan's tag, so the tag holds the
 * chosen option letter.
 */
package com.valrora.wigget;

import android.widget.RadioButton;
import android.widget.RadioGroup;

class RadioCheckListener implements RadioGroup.OnCheckedChangeListener{
    final OptionsLan optionsLan;

    RadioCheckListener(OptionsLan optionsLan) {
        this.optionsLan = optionsLan;
    }

    public void onCheckedChanged(RadioGroup checkGroup, int checkedId) {
        RadioButton button = (RadioButton) checkGroup.findViewById(checkedId);
        optionsLan.setTag(button.getText());
    }
}
