// Stand-in for the One Touch for Java SDK.
package com.digitalpersona.onetouch.processing;

import com.digitalpersona.onetouch.DPFPDataPurpose;
import com.digitalpersona.onetouch.DPFPFeatureSet;
import com.digitalpersona.onetouch.DPFPSample;

import java.awt.image.BufferedImage;

public class DPFPFeatureExtraction
{
    static final int BLOCK=16;
    static final int MIN_CONTRAST=100;

    /**
     * Unlike the SDK, which builds the set for the given purpose, this stub ignores purpose, so
     * enrollment and verification get the same bytes.
     */
    public DPFPFeatureSet createFeatureSet(DPFPSample sample, DPFPDataPurpose purpose) throws DPFPImageQualityException
    {
        BufferedImage image=sample.getImage();
        int columns=image.getWidth()/BLOCK;
        byte[] data=new byte[columns*(image.getHeight()/BLOCK)];
        int ridged=0;

        for (int b=0; b<data.length; b++)
        {
            double gxx=0, gyy=0, gxy=0;
            int left=b%columns*BLOCK, top=b/columns*BLOCK;

            for (int y=top; y<top+BLOCK; y++)
            {
                for (int x=left; x<left+BLOCK; x++)
                {
                    int gx=gray(image, x+1, y)-gray(image, x-1, y);
                    int gy=gray(image, x, y+1)-gray(image, x, y-1);
                    gxx+=gx*gx;
                    gyy+=gy*gy;
                    gxy+=gx*gy;
                }
            }
            if ((gxx+gyy)/(BLOCK*BLOCK)<MIN_CONTRAST)
                data[b]=(byte)DPFPFeatureSet.NONE;
            else
            {
                // Ridges run across the mean gradient
                data[b]=(byte)(Math.round(Math.toDegrees(Math.atan2(2*gxy, gxx-gyy)/2)+90)%180);
                ridged++;
            }
        }
        if (ridged*2<data.length)
            throw new DPFPImageQualityException("Fewer than half of the image shows ridges");
        return new DPFPFeatureSet(data);
    }

    private static int gray(BufferedImage image, int x, int y)
    {
        int rgb=image.getRGB(Math.max(0, Math.min(x, image.getWidth()-1)), Math.max(0, Math.min(y, image.getHeight()-1)));
        return ((rgb>>16&0xFF)+(rgb>>8&0xFF)+(rgb&0xFF))/3;
    }
}
