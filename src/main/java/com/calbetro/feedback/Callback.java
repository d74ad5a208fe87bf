/*
 * Hook that runs once a message dialog has been dismissed.
 */
package com.calbetro.feedback;

public interface Callback
{
	void onDismiss();
}
