/*
 * Indicator for a ViewFlow that receives its view-switch events and scroll offsets.
 */
package com.brinovo.smartgate.view;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener
{
	void setViewFlow(ViewFlow view);

	void onScrolled(int h, int v, int oldh, int oldv);
}
