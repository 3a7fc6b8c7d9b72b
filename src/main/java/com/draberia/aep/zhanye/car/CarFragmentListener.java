package com.draberia.aep.zhanye.car;

/**
 * Lets a fragment hand its start and destroy events back to the hosting activity.
 */
public interface CarFragmentListener {
	public void onStart();

	public void onDestroy();
}
