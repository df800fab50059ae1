/*
 * Callback through which ExEditText asks its owner to hide the soft keyboard.
 */
package com.priretec.gumibus;

public interface InterfaceKeyback {
	public void closeSoftInput();
}
