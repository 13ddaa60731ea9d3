/*
 * Detects shakes from the accelerometer and signals them to the page by calling
 * navigator.gestures.shakeEvent(). registerShake stores the sensor service in m_sensorManager and
 * subscribes this object to it. unregisterShake, which onDestroy also runs, unsubscribes and
 * clears the field, so a second unregister does nothing. onSensorChanged computes the acceleration
 * magnitude in units of gravity and fires on the sample where that magnitude drops back below the
 * threshold.
 */
package www.conduit.app.pgplugins;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;

/**
 * This class listens to various gestures and sends JavaScript
 * events to the Webview.
 */
public class Gestures extends Plugin implements SensorEventListener {
	private static final String REGISTER_SHAKE = "registerShake";
	private static final String UNREGISTER_SHAKE = "unregisterShake";
	/**
	 * Measured in multiples of Earth gravity; a device at rest reads about 1.0.
	 */
	private static final double SHAKE_THRESHOLD = 2.5;
	//android accelerometer sensors and shake variables
	private SensorManager m_sensorManager;
	/**
	 * Magnitude of the previous sample, kept to detect the falling edge across SHAKE_THRESHOLD.
	 */
	private double m_prevForce;

	@Override
	public PluginResult execute(String action, JSONArray args,String callbackId) {
		return action.equals(REGISTER_SHAKE)      ? registerShake():
			   action.equals(UNREGISTER_SHAKE)    ? unregisterShake():
		       new PluginResult(Status.ERROR);
	}

	private PluginResult unregisterShake() {
		if ( m_sensorManager!=null ) {
			m_sensorManager.unregisterListener(this);
			m_sensorManager=null;
		}
		return new PluginResult(Status.OK);
	}

	private PluginResult registerShake() {
		m_sensorManager=(SensorManager)ctx.getSystemService(Context.SENSOR_SERVICE);  
		boolean supported=m_sensorManager.registerListener(this, m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_GAME);
		PluginResult res;
		// registerListener returns false when the listener could not be attached; the plugin still
		// unregisters and then reports ERROR.
		if ( !supported ) {
			m_sensorManager.unregisterListener(this);
			res=new PluginResult(Status.ERROR);
		} else {
			res=new PluginResult(Status.OK);
		}
		return res;
	}
	/**
	 * The accelerometer listener goes with the plugin, even without an unregisterShake call.
	 */
	@Override
	public void onDestroy() {
		unregisterShake();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	
	} 
	  
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;
		double force=0;
		force += Math.pow((event.values[0]/SensorManager.GRAVITY_EARTH), 2.0); 
		force += Math.pow((event.values[1]/SensorManager.GRAVITY_EARTH), 2.0); 
		force += Math.pow((event.values[2]/SensorManager.GRAVITY_EARTH), 2.0); 
		force=Math.sqrt(force); 
		// Example: a jolt reading (30, 0, 9.81) m/s² gives sqrt(3.06² + 0 + 1²) ≈ 3.22, which is
		// above 2.5. A following rest reading gives 1.0, so only that second sample fires the
		// event. A reading of exactly 2.5 satisfies neither comparison.
		if ( (force < SHAKE_THRESHOLD) && (m_prevForce>SHAKE_THRESHOLD) ) {
			String jsStr = "navigator.gestures.shakeEvent();";
			this.sendJavascript(jsStr);
		} 
		m_prevForce=force;
	}  
}
