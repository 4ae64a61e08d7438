package app.evsalio.base;

import app.evsalio.base.dto.TrackingDataDTO;

import com.google.android.gms.maps.LocationSource;

/**
 * Map location source fed by {@link LocalService}: while a map has activated it, the location of
 * each tracking update is handed on to the map's listener.
 */
public class CustomLocationSource implements LocationSource {
    private OnLocationChangedListener listener;

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        listener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        listener = null;
    }

    // Called by LocalService with the latest tracking data
    public void onDataSent(TrackingDataDTO details) {
        if (listener != null && details.getLocation() != null) {
            listener.onLocationChanged(details.getLocation());
        }
    }
}
