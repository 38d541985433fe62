// Stand-in for the One Touch for Java SDK.
package com.digitalpersona.onetouch;

import java.awt.image.BufferedImage;

public class DPFPSample
{
    private final BufferedImage image;

    public DPFPSample(BufferedImage image)
    {
        this.image=image;
    }

    public BufferedImage getImage()
    {
        return image;
    }
}
