/*
 * Swaps three ZoomButtonsController methods for empty bodies under Robolectric. Enabling either
 * zoom button, or showing or hiding the controls, therefore changes nothing and throws nothing,
 * whatever argument is passed.
 */
package com.draletor;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/**
 * Host fix: Robolectric's own shadow empties ZoomButtonsController's constructor, so osmdroid's
 * MapView.setZoom would fail inside it; on a device the real controller does this work.
 */
@Implements(ZoomButtonsController.class)
public class ShadowZoomButtons extends ShadowZoomButtonsController {
	@Implementation
	protected void setZoomInEnabled(boolean enabled) {
	}

	@Implementation
	protected void setZoomOutEnabled(boolean enabled) {
	}

	@Implementation
	protected void setVisible(boolean visible) {
	}
}
