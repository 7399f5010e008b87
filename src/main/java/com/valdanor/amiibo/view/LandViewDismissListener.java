/*
 * Callback contract with one method, called when a land view is dismissed.
 */
package com.valdanor.amiibo.view;

public interface LandViewDismissListener {
    void onLandViewDismissed();
}
