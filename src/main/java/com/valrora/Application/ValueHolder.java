/*
 * Mutable int box written through setValue; ExamApplication keeps three of these references.
 */
package com.valrora.Application;

public class ValueHolder {

	private int value;

	public void setValue(int n) {
		this.value = n;
	}

}
