package com.galberio.venddroid.core.component;

import android.os.Bundle;

/**
 * A part of a screen that keeps its own state across the activity being recreated (e.g. a
 * rotation). The activity calls saveState from onSaveInstanceState and restoreState with the
 * saved bundle.
 */
public abstract class Component {

	/**
	 * Stores the state of this component.
	 * @param out bundle to store state to, not null
	 */
	public abstract void saveState(Bundle out);

	/**
	 * Restores the state of this component.
	 * @param in bundle to read state from, can be null
	 */
	public abstract void restoreState(Bundle in);

}
