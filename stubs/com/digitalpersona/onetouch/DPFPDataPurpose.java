// Stand-in for the One Touch for Java SDK.
package com.digitalpersona.onetouch;

public enum DPFPDataPurpose
{
    DATA_PURPOSE_VERIFICATION,
    DATA_PURPOSE_ENROLLMENT
}
