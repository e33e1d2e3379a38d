/*
 * Runs as a started foreground service that takes fixes from the network and GPS providers, NMEA
 * sentences, satellite status and accelerometer samples, and passes them to the native navigation
 * engine through NaviInterface. onStartCommand registers the location listeners and the
 * accelerometer and posts the ongoing notification, and onDestroy undoes each of these. Satellite
 * status comes from the legacy GpsStatus listener before N and from a GnssStatus callback from N
 * on. Either path updates strongSatelliteCount and the first-fix flag, which onLocationChanged
 * uses to decide which fixes to forward and when a fix counts as stable. On P and later, or on one
 * device model, onLocationChanged builds NMEA with NMEAData until a real sentence arrives.
 */
package biz.garvoza.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import biz.garvoza.R;
import biz.garvoza.fminterface.FMInterface;
import biz.garvoza.navi.NativeInterface;
import biz.garvoza.navi.NaviInterface;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.openapi.common.PathPointInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;

/**
 * The service itself is the callback for sensor events, legacy NMEA, legacy GPS status and
 * location updates. From N on, NMEA and satellite status go to the separate objects held in
 * nmeaMessageListener and gnssStatusCallback instead.
 */
public class GPSService extends Service implements SensorEventListener, GpsStatus.NmeaListener, GpsStatus.Listener, LocationListener {
    public static final String TAG = "GPSService";
    private LocationManager locationManager = null;
    /**
     * Set once, in onStartCommand, before turnOnGPS registers anything, so it is already assigned
     * when onLocationChanged calls setLastLocationEvent on it.
     */
    @SuppressLint("StaticFieldLeak")
    private static ANaviApplication sharedApplication = null;
    /**
     * Set in onCreate; supplies the location mode read in registerLocationListeners and the
     * save-GPS-log flag read in onDestroy.
     */
    private ANaviApplication application;

    /**
     * Becomes true with the first real NMEA sentence and is never reset, so onLocationChanged
     * stops building NMEA for the rest of this instance's life.
     */
    private boolean nmeaReceived = false;
    /**
     * Tells onLocationChanged whether any satellite status has arrived, which decides the
     * valid/void flag of the built RMC sentence.
     */
    private boolean gpsStatusReceived = false;
    private boolean firstFixReceived = false;
    /**
     * Once true, only fixes from the gps provider reach the engine; it is set from fixCount in
     * onLocationChanged.
     */
    private boolean stableFix = false;

    /**
     * Counts accurate fixes received after the first fix.
     */
    private int fixCount = 0;
    /**
     * Time of the last gps or network fix in whole seconds since the epoch; fixes from other
     * providers are sent with the previous value.
     */
    private long lastFixTime = 0;
    /**
     * Number of satellites whose SNR (legacy path) or C/N0 (GnssStatus path) is above 30; sent
     * with every forwarded fix.
     */
    private int strongSatelliteCount = 0;

    private String logDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/navisdk/log/nmea";

    private FileWriter logWriter = null;

    /**
     * Low-pass gravity estimate. It starts at zero, so the first processed sample sets gravity to
     * 0.2 of the reading and treats 0.8 of it as linear acceleration.
     */
    private float[] gravity = new float[3];
    private float[] linearAcceleration = new float[3];
    /**
     * Starts at 0, so the first event's timeDiff is the whole epoch time in milliseconds, which
     * makes its shake magnitude close to zero.
     */
    private long lastSensorTime;
    private float previousLinearX;
    private float previousLinearY;
    private float previousLinearZ;
    private float linearX;
    private float linearY;
    private float linearZ;

    private NMEAData nmeaData = null;
    /**
     * Notification id used below O; from O on the notification is posted with id 2.
     */
    private int foregroundId = 1;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private float shakeMagnitude;

    /**
     * Mirrors registerLocationListeners. The NMEA message listener and the GNSS status callback
     * are only created and registered on N and later, so they are only removed there; the
     * GpsStatus and legacy NMEA listeners only before N.
     */
    private void removeLocationListeners() {
        if(locationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locationManager.removeNmeaListener(nmeaMessageListener);
                if (gnssStatusCallback != null)
                    locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
            } else {
                locationManager.removeNmeaListener(GPSService.this);
                locationManager.removeGpsStatusListener(GPSService.this);
            }
            // Both the network and gps update requests use this object as the listener, so this
            // single call stops both.
            locationManager.removeUpdates(GPSService.this);
        }
    }

    /**
     * The callbacks this service relays to ANaviApplication.m_GPSServiceListener whenever that
     * static field is non-null.
     */
    public interface GPSServiceListener {
        public void onLocationChanged(Location location);
        public void onProviderDisabled(String provider);
        public void onProviderEnabled(String provider);
        public void onStatusChanged(String provider, int status, Bundle extras);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // The service is only started, never bound.
        return null;
    }

    public void existFolder()
    {
        File folder = new File(logDirectory);

        if(!folder.exists()){

            folder.mkdirs();
        }
    }

    @Override
    public void onCreate() {

        // Fetched before NMEAData is built, because NMEAData keeps it for the legacy satellite
        // query before N.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        super.onCreate();

        nmeaData = new NMEAData(locationManager);

        application = (ANaviApplication)getApplicationContext();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        // May be null on a device without an accelerometer; onStartCommand registers the sensor
        // only when it is present.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        String date = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());
        String logFileName = logDirectory + "/gps_" + date + ".log";
    }

    @Override
    public void onDestroy() {

        if(application.getEnableSaveGPSLog())
        {
            try
            {
                if (logWriter != null)
                    logWriter.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }


        // Removes the notification posted in onStartCommand before the location listeners are
        // removed.
        stopForeground(true);
        turnOffGPS();

        if(sensorManager != null)
        {
            // Unregisters this listener from every sensor it was registered for.
            sensorManager.unregisterListener(this);
        }


        super.onDestroy();
    }

    @Override
    public void onGpsStatusChanged(int event) {
        gpsStatusReceived = true;

        switch (event) {
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                firstFixReceived = true;
                AMapPositionManager.set_FirstFix(true);
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                // Sends a start command to itself, which runs onStartCommand again: turnOnGPS
                // registers the listeners again and the notification is posted again.
                GPSService.this.startService(new Intent(this, GPSService.class));
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                // The legacy status is queried again here, because the event itself carries no
                // satellite data.
                GpsStatus gpsStatus = locationManager.getGpsStatus(null);
                int maxSatellites = gpsStatus.getMaxSatellites();
                Iterator<GpsSatellite> iterator = gpsStatus.getSatellites().iterator();
                // Reset before counting so the value reflects only the latest satellite report.
                strongSatelliteCount = 0;
                int count = 0;

                while (iterator.hasNext() && count <= maxSatellites) {
                    GpsSatellite satellite = iterator.next();
                    if (satellite.getSnr() > 30) {
                        strongSatelliteCount++;
                    }
                    count++;
                }
                break;
        }
    }

    @Override
    public void onLocationChanged(Location location) {

        // Relays the fix to the application's listener before any of the service's own handling.
        if (null != ANaviApplication.m_GPSServiceListener) {
            ANaviApplication.m_GPSServiceListener.onLocationChanged(location);
        }

        sharedApplication.setLastLocationEvent(location);

        // Only fixes that carry an accuracy are forwarded or counted toward stability.
        if (location.hasAccuracy()) {
            String provider = location.getProvider();

            if(provider.equals("gps") || provider.equals("network")) {
                // Location time is in milliseconds; the engine is given seconds.
                lastFixTime = location.getTime() / 1000;
            }

            // Before stability every accurate fix is sent, whatever its provider; afterwards
            // network fixes are dropped. Because this check runs before fixCount is updated, the
            // switch takes effect one fix after stableFix is set.
            if (stableFix) {
                if (provider.equals("gps")) {
                    NaviInterface.InputLocation(provider, location.hasSpeed(), location.hasBearing(), location.hasAccuracy(), lastFixTime, location.getLatitude(), location.getLongitude(), location.getAltitude(), location.getSpeed(), location.getBearing(), location.getAccuracy(), strongSatelliteCount);
                }
            } else {
                NaviInterface.InputLocation(provider, location.hasSpeed(), location.hasBearing(), location.hasAccuracy(), lastFixTime, location.getLatitude(), location.getLongitude(), location.getAltitude(), location.getSpeed(), location.getBearing(), location.getAccuracy(), strongSatelliteCount);
            }

            // Trace: the first five accurate fixes after the first fix see fixCount 0 to 4. The
            // sixth sees 5 and sets stableFix, so gps-only forwarding starts with the seventh.
            if(firstFixReceived) {
                if (fixCount > 4) {
                    stableFix = true;
                }

                fixCount += 1;
            }

            // Until the first fix, each accurate fix also goes to AMapPositionManager, except when
            // the route service type is 21, 26, 27, 28 or 48.
            if(!firstFixReceived) {
                if((ANaviApplication.getRoutePathInfo().m_nServiceType == 21
                        || ANaviApplication.getRoutePathInfo().m_nServiceType == 26
                        || ANaviApplication.getRoutePathInfo().m_nServiceType == 48
                        || ANaviApplication.getRoutePathInfo().m_nServiceType == 28
                        || ANaviApplication.getRoutePathInfo().m_nServiceType == 27))
                {

                }
                else
                {
                    AMapPositionManager.setLocationWps(location);
                }

            }


        }

        // Builds NMEA from the fix only while no real sentence has been received, and only on P
        // and later or on one specific device model.
        if((Build.MODEL.equals("iPC-M79") || Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.P) && !nmeaReceived) {
            // Once status events have arrived, RMC validity follows the first-fix flag; before any
            // arrive, the built RMC is marked valid.
            if(gpsStatusReceived) {
                nmeaData.setGPSOnline(firstFixReceived);

            } else {
                nmeaData.setGPSOnline(true);
            }

            String nmea = nmeaData.getRawInfo(location);
            feedNmea(nmea);
        }
    }

    /**
     * Created once in registerLocationListeners and kept, so removeNmeaListener is given the same
     * instance that was added.
     */
    OnNmeaMessageListener nmeaMessageListener = null;
    private GnssStatus.Callback gnssStatusCallback = null;

    @Override
    public void onNmeaReceived(long timestamp, String nmea) {
        if (nmea != null) {
            nmeaReceived = true;
            feedNmea(nmea);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (null != ANaviApplication.m_GPSServiceListener) {
            ANaviApplication.m_GPSServiceListener.onProviderDisabled(provider);
        }

        if (provider.contains(LocationManager.NETWORK_PROVIDER))  {
        }
        else if (provider.contains(LocationManager.GPS_PROVIDER)) {
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        if (null != ANaviApplication.m_GPSServiceListener) {
            ANaviApplication.m_GPSServiceListener.onProviderEnabled(provider);
        }

        if (provider.contains(LocationManager.NETWORK_PROVIDER)) {
        }
        else if (provider.contains(LocationManager.GPS_PROVIDER)) {
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only accelerometer events are processed, even though unregisterListener in onDestroy
        // covers every sensor.
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
            return;

        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - lastSensorTime;

        // Processes at most one sample per 500 ms. Samples in between are discarded entirely,
        // including for the gravity estimate, even though the sensor is registered at game rate.
        if (timeDiff > 500) {
            // Gravity keeps 80% of its old value and takes 20% of each new reading.
            final float alpha = 0.8f;

            gravity[0] = alpha * gravity[0] + (1 - alpha) * event.values[0];
            gravity[1] = alpha * gravity[1] + (1 - alpha) * event.values[1];
            gravity[2] = alpha * gravity[2] + (1 - alpha) * event.values[2];

            linearAcceleration[0] = event.values[0] - gravity[0];
            linearX = linearAcceleration[0];
            linearAcceleration[1] = event.values[1] - gravity[1];
            linearY = linearAcceleration[1];
            linearAcceleration[2] = event.values[2] - gravity[2];
            linearZ = linearAcceleration[2];

            lastSensorTime = currentTime;

            // Change in the summed linear acceleration per millisecond, scaled by 10000. Example:
            // a change of 0.5 over 600 ms gives 0.5 / 600 × 10000 ≈ 8.3. With a 600 ms gap,
            // reaching 80 needs a change of 4.8.
            shakeMagnitude = Math.abs(linearX + linearY + linearZ - previousLinearX - previousLinearY - previousLinearZ) / timeDiff * 10000;

            // Forwarded only above 80, and only when the native engine instance exists.
            if ((shakeMagnitude > 80) && NativeInterface.IsInstance()) {
                NaviInterface.InputSensor(shakeMagnitude);
            }

            previousLinearX = linearX;
            previousLinearY = linearY;
            previousLinearZ = linearZ;
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Bundle extras = intent.getExtras();
        if (extras != null) {
            GPSServiceListener gpsListener = (GPSServiceListener)extras.get("GPSServiceListener");
        }

        // The application is captured once for onLocationChanged; later start commands leave it as
        // it is.
        if(sharedApplication == null) {
            sharedApplication = (ANaviApplication) getApplicationContext();
        }

        // Registers the location listeners on every start command, including the ones sent when
        // the GPS engine reports it stopped.
        turnOnGPS();

        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }

        // Default notification text. Service types 35 and 39 switch to the driver icon and 36 to
        // the user icon, each with the "I-MOD" title and a fixed longer text.
        Notification notification = null;
        String channelId = "biz.fatos";
        String channelName = "NaviSDK GPS Service";
        int ico = R.drawable.ic_launcher_fatosmap;
        String subMsg = channelName;
        String subMsgText = "Running Tap to open";

        if((ANaviApplication.getRoutePathInfo().m_nServiceType == 35)) {
            ico = R.drawable.ic_launcher_mod_driver;
            subMsg = "I-MOD";
            subMsgText = "터치하여 더 많은 정보를 보거나 앱을 실행 할수 있습니다.";

        } else if((ANaviApplication.getRoutePathInfo().m_nServiceType == 39)) {
            ico = R.drawable.ic_launcher_mod_driver;
            subMsg = "I-MOD";
            subMsgText = "터치하여 더 많은 정보를 보거나 앱을 실행 할수 있습니다.";

        } else if((ANaviApplication.getRoutePathInfo().m_nServiceType == 36)) {
            ico = R.drawable.ic_launcher_mod_user;
            subMsg = "I-MOD";
            subMsgText = "터치하여 더 많은 정보를 보거나 앱을 실행 할수 있습니다.";
        }

        // From O on, a notification channel is required before posting. It is created with no
        // importance and the title text as its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel(channelId, subMsg, NotificationManager.IMPORTANCE_NONE);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            assert manager != null;
            manager.createNotificationChannel(chan);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);

            // A tap action is attached only when FM_GetMainActivity returns an intent; otherwise
            // the notification opens nothing.
            if(FMInterface.FM_GetMainActivity() != null) {
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, FMInterface.FM_GetMainActivity(), PendingIntent.FLAG_UPDATE_CURRENT);

                notification = builder.setOngoing(true)
                        .setSmallIcon(ico)
                        .setContentTitle(subMsg)
                        .setContentText(subMsgText)
                        .setPriority(NotificationManager.IMPORTANCE_MIN)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setContentIntent(contentIntent)
                        .build();
            }
            else {

                notification = builder.setOngoing(true)
                        .setSmallIcon(ico)
                        .setContentTitle(subMsg)
                        .setPriority(NotificationManager.IMPORTANCE_MIN)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .build();
            }

            // The O-and-later notification uses id 2 rather than foregroundId.
            startForeground(2, notification);
        }  else {

            if ((ANaviApplication.getRoutePathInfo().m_nServiceType == 20)) {

                notification = new Notification.Builder(this)
                        .setContentTitle(subMsg)
                        .setContentText(subMsg)
                        .build();

                startForeground(foregroundId, notification);
            }
            else {

                Notification.Builder builder = new Notification.Builder(this);
                notification = builder.setContentTitle(subMsg)
                        .setContentText(subMsg)
                        .setSmallIcon(ico)
                        .build();

                startForeground(foregroundId, notification);
            }
        }



        // The system will not restart the service after killing it; it runs again only when a new
        // start command is sent.
        return START_NOT_STICKY;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (null != ANaviApplication.m_GPSServiceListener) {
            ANaviApplication.m_GPSServiceListener.onStatusChanged(provider, status, extras);
        }


    }


    /**
     * Both branches call removeLocationListeners, which makes the version split itself.
     */
    public void turnOffGPS() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            removeLocationListeners();
        } else {
            removeLocationListeners();
        }
    }

    public void turnOnGPS() {
        registerLocationListeners();
    }

    @SuppressLint("MissingPermission")
    private void registerLocationListeners() {
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.N) {
            // Created once and kept, so repeated start commands reuse the same instance and
            // removeLocationListeners can remove it.
            if (nmeaMessageListener == null) {
                nmeaMessageListener = new OnNmeaMessageListener() {
                    @Override
                    public void onNmeaMessage(String message, long timestamp) {
                        if (message != null) {
                            nmeaReceived = true;
                            feedNmea(message);
                        }
                    }
                };
            }
            // GpsStatus calls throw for apps targeting S and later; GnssStatus gives the same
            // events from N on. Made once, so a restart after onStopped registers it only once.
            if (gnssStatusCallback == null) {
                gnssStatusCallback = new GnssStatus.Callback() {
                    @Override
                    public void onFirstFix(int ttffMillis) {
                        onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
                    }

                    @Override
                    public void onStopped() {
                        onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
                    }

                    @Override
                    public void onSatelliteStatusChanged(GnssStatus status) {
                        // Hands the status to NMEAData so that the built GSA and GGA sentences
                        // list these satellites from N on.
                        gpsStatusReceived = true;
                        nmeaData.setGnssStatus(status);
                        // Strong means above 30 dB-Hz, as the SNR test of the GpsStatus path.
                        strongSatelliteCount = 0;
                        for (int i = 0; i < status.getSatelliteCount(); i++) {
                            if (status.getCn0DbHz(i) > 30)
                                strongSatelliteCount++;
                        }
                    }
                };
            }
        }

        if (locationManager != null) {

            int sdkVersion = Build.VERSION.SDK_INT;

            // Only location mode 0 registers anything; in any other mode the service receives no
            // location, NMEA or status callbacks.
            int nLocationMode = application.getLocationMode();

            if(nLocationMode == 0) {
                // Network updates are requested only when that provider exists and is enabled; GPS
                // updates are requested in every case.
                if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    // Service type 32 asks for updates every 500 ms instead of 1000 ms. A minimum
                    // distance of 0 means updates are not filtered by movement.
                    if ((ANaviApplication.getRoutePathInfo().m_nServiceType == 32)) {
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 500, 0, this);
                    } else {
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, this);
                    }

                }

                if ((ANaviApplication.getRoutePathInfo().m_nServiceType == 32)) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 0, this);
                } else {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // new Handler() binds to the calling thread's looper; here that is the thread
                    // running onStartCommand or onGpsStatusChanged.
                    locationManager.addNmeaListener(nmeaMessageListener, new Handler());
                    locationManager.registerGnssStatusCallback(gnssStatusCallback, new Handler());
                } else {
                    locationManager.addNmeaListener(this);
                    locationManager.addGpsStatusListener(this);
                }
            }
        }
    }

    private void feedNmea(String nmea) {
        // Sentences are dropped while the native engine instance does not exist.
        if (NativeInterface.IsInstance()) {
            NaviInterface.InputNmea(nmea);
        }

    }



}
