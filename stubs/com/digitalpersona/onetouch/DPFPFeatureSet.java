// Stand-in for the One Touch for Java SDK.
package com.digitalpersona.onetouch;

// One byte a block of the image: its ridge direction in degrees, NONE where it shows no ridges
public class DPFPFeatureSet
{
    public static final int NONE=255;

    private final byte[] data;

    public DPFPFeatureSet(byte[] data)
    {
        this.data=data;
    }

    public byte[] serialize()
    {
        return data.clone();
    }
}
