// Stand-in for the One Touch for Java SDK.
package com.digitalpersona.onetouch.processing;

public class DPFPImageQualityException extends Exception
{
    public DPFPImageQualityException(String message)
    {
        super(message);
    }
}
