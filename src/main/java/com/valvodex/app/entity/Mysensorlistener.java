/*
 * Accelerometer listener that calls the stored phone number on a strong shake, at most once per
 * three seconds. Its owner registers it with a SensorManager and must build it with an Activity.
 */
package com.valvodex.app.entity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.net.Uri;

public class Mysensorlistener implements SensorEventListener {
    private Activity context ;
    private String clickPhone;
    /** When the last call was started; readings in the next 3 seconds, the rest of that shake, start none. */
    private long lastCallTime;

    /**
     * @param conActivity  上下文
     * @param clickPhone   电话号码
     */
    public Mysensorlistener(Activity conActivity, String clickPhone) {
        this.context = conActivity;
        this.clickPhone = clickPhone;
    }

    public Mysensorlistener() {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        float[] values = event.values;
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            // 摇晃幅度足够大时拨打电话
            if ((Math.abs(values[0]) > 17 || Math.abs(values[1]) > 17 || Math.abs(values[2]) > 17)
                    && System.currentTimeMillis() - lastCallTime > 3000) {
                // Reached when any axis exceeds 17 m/s² (gravity included) after 3000 ms have
                // passed; since lastCallTime starts at 0, the first strong reading qualifies, and
                // a call at 10000 ms blocks until 13000 ms.
                lastCallTime = System.currentTimeMillis();
                // ACTION_CALL dials straight away and requires the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + clickPhone));
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
