/*
 * Shows a satellite map centred on the connected device's stored position. The MapView is created
 * in onCreateView and then kept in step by passing the fragment's resume, pause, destroy and
 * low-memory callbacks on to it. getMapAsync later calls onMapReady, which reads the device from
 * the activity's binder. If both coordinates are present, it places a named marker there and zooms
 * in; otherwise it shows a toast saying there is no location.
 */
package com.telderen.dataloggerutility.connect

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.telderen.dataloggerutility.BaseFragment
import com.telderen.dataloggerutility.MainActivity
import com.telderen.dataloggerutility.R

class MapFragment : BaseFragment(), OnMapReadyCallback {
    private var mMapView: MapView? = null
    override var showBackButton = true

    /*
     * Overrides
     */

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_map, container, false)

        mMapView = view.findViewById(R.id.mapView)
        // MapView needs onCreate with the saved state before any other call; calling onResume here
        // as well starts the map straight away rather than waiting for the fragment's own
        // onResume.
        mMapView?.onCreate(savedInstanceState)
        mMapView?.onResume()

        mMapView?.getMapAsync(this);

        (activity as MainActivity).setTitle(activity.getString(R.string.map_title))

        return view
    }

    override fun onResume() {
        super.onResume()
        mMapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mMapView?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mMapView?.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mMapView?.onLowMemory()
    }

    /**
     * The code falls through to the toast when the activity is not a MainActivity, the map is
     * null, no device is connected, or either coordinate is missing.
     */
    override fun onMapReady(map: GoogleMap?) {
        // The map is now ready to be used

        if (activity is MainActivity && map != null && (activity as MainActivity).getBinder()?.connectedDevice() != null) {
            val device = (activity as MainActivity).getBinder()?.connectedDevice()!!

            if (device.latitude != null && device.longitude != null) {
                val location = LatLng(device.latitude!!, device.longitude!!)

                map?.addMarker(MarkerOptions().position(location).title(device.name))
                map?.mapType = GoogleMap.MAP_TYPE_SATELLITE;
                // The camera first jumps to zoom 15 with no animation; the two animations that
                // follow start from that position, and the last one asks for zoom 15 over 2000 ms.
                map?.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15.0f));
                map?.animateCamera(CameraUpdateFactory.zoomIn());
                map?.animateCamera(CameraUpdateFactory.zoomTo(15.0f), 2000, null);

                // Returning here skips the no-location toast below.
                return
            }
        }

        // Left before the map loaded, the screen is gone and nothing is shown.
        val activity = activity ?: return
        Toast.makeText(activity, activity.getString(R.string.map_no_location_toast), Toast.LENGTH_LONG).show()
    }
}
