// Stand-in for the One Touch for Java SDK.
package com.digitalpersona.onetouch.capture.event;

public interface DPFPDataListener
{
    void dataAcquired(DPFPDataEvent event);
}
