// Stand-in for the One Touch for Java SDK.
package com.digitalpersona.onetouch;

public class DPFPTemplate extends DPFPFeatureSet
{
    public DPFPTemplate(byte[] data)
    {
        super(data);
    }
}
