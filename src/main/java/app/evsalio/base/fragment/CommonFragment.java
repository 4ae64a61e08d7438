package app.evsalio.base.fragment;

/**
 * Fragments with nothing time- or data-dependent implement both methods as empty bodies.
 */
public interface CommonFragment {

	// Selectively implement the two methods below for Fragments that have passive information that may
	// need to be updated.
	
	public void onDataChange();
	
	public void onClockTick();
	
}
