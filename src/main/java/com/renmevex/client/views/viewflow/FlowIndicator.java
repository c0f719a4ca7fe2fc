package com.renmevex.client.views.viewflow;

/**
 * Implementations also get the view-switch callbacks of ViewSwitchListener, so an indicator can
 * follow both scrolling and page changes.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

    /**
     * Set the current ViewFlow.
     * 
     * @param view
     *            the ViewFlow this indicator belongs to
     */
    public void setViewFlow(ViewFlow view);

    /**
     * Called when the attached view is scrolled.
     * 
     * @param h
     *            horizontal position
     * @param v
     *            vertical position
     * @param oldh
     *            previous horizontal position
     * @param oldv
     *            previous vertical position
     */
    public void onScrolled(int h, int v, int oldh, int oldv);

}
