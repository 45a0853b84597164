/*
 * Resolves the device's city name asynchronously, and resolve returns at once. Without fine or
 * coarse location permission, or on any failure along the way, the callback gets unknown.
 * Otherwise it registers a network-provider listener. On the first fix it sends latitude and
 * longitude to an HTTP reverse-geocoding service and passes result.addressComponent.city from the
 * JSON reply to the callback.
 */
package com.brinotor.dataanalytics.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.a.a.b_2.RequestMethod;
import com.tormerio.commons.a.HttpConnection;
import com.tormerio.commons.c.ConnectionError;

import org.json.JSONObject;

public class LocationResolver {
    public interface LocationCallback {
        void onCityResolved(String city);
    }

    /**
     * The lint warning is suppressed because the permission check at the top guards the location
     * calls.
     */
    @SuppressLint("MissingPermission")
    public static void resolve(@NonNull LocationCallback callback) {
        // Either permission is enough; the early return happens only when both are missing.
        if (ActivityCompat.checkSelfPermission(HSApplication.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(HSApplication.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            callback.onCityResolved("unknown");
            return;
        }

        try {
            final LocationManager locationManager = (LocationManager) HSApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                callback.onCityResolved("unknown");
                return;
            }

            LocationListener locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    String url = "http://api.map.baidu.com/geocoder?output=json&location="
                            + location.getLatitude() + "," + location.getLongitude();
                    HttpConnection request = new HttpConnection(url, RequestMethod.GET);
                    request.setListener(new HttpConnection.Listener() {
                        @Override
                        public void onConnectionFinished(HttpConnection httpConnection) {
                            try {
                                JSONObject responseJson = httpConnection.getResponseJson();
                                if (responseJson == null || responseJson.getJSONObject("result") == null) {
                                    callback.onCityResolved("unknown");
                                    return;
                                }

                                // A missing result or addressComponent, or a missing city, throws
                                // JSONException, and the catch answers unknown.
                                String city = responseJson.getJSONObject("result").getJSONObject("addressComponent").getString("city");
                                city = city.replace("", "");
                                callback.onCityResolved(city);
                            } catch (Exception e) {
                                callback.onCityResolved("unknown");
                            }

                        }

                        @Override
                        public void onConnectionFailed(HttpConnection httpConnection, ConnectionError error) {
                            callback.onCityResolved("unknown");
                        }
                    });
                    request.start();
                    // The listener unregisters right after starting the request, so only the first
                    // fix triggers a lookup.
                    locationManager.removeUpdates(this);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {

                }
            };

            // A minimum time of 0 and a minimum distance of 0 ask for updates as often as the
            // provider sends them. This overload delivers to the calling thread's Looper, so it
            // needs a Looper thread. If no fix ever arrives, the callback is never called.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, locationListener);

        } catch (Exception exception) {
            callback.onCityResolved("unknown");
        }
    }
}
