/*
 * Small replacement written for this project for the private helper library com.cy (not served by
 * any package registry), from its callers.
 */
package com.cy.container;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class UtilFragment {

	/** Puts fragment into the container view containerId of activity, replacing what is there. */
	public static void replaceFragment(int containerId, Fragment fragment, FragmentActivity activity) {
		activity.getSupportFragmentManager().beginTransaction()
				.replace(containerId, fragment)
				.commit();
	}
}
