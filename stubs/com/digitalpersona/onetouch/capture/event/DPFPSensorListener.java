// Stand-in for the One Touch for Java SDK.
package com.digitalpersona.onetouch.capture.event;

public interface DPFPSensorListener
{
    void fingerTouched(DPFPSensorEvent event);

    void fingerGone(DPFPSensorEvent event);

    void imageAcquired(DPFPSensorEvent event);
}
