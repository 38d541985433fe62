// Stand-in for the One Touch for Java SDK.
package com.digitalpersona.onetouch.capture;

public enum DPFPCapturePriority
{
    CAPTURE_PRIORITY_LOW,
    CAPTURE_PRIORITY_NORMAL
}
