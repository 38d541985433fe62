// Stand-in for the One Touch for Java SDK.
package com.digitalpersona.onetouch.processing;

import com.digitalpersona.onetouch.DPFPFeatureSet;
import com.digitalpersona.onetouch.DPFPTemplate;

import java.util.ArrayList;
import java.util.List;

public class DPFPEnrollment
{
    static final int FEATURES_NEEDED=4;
    static final int MAX_ANGLE=20;

    private final List<byte[]> features=new ArrayList<byte[]>();
    private DPFPTemplateStatus status=DPFPTemplateStatus.TEMPLATE_STATUS_INSUFFICIENT;

    public void addFeatures(DPFPFeatureSet featureSet)
    {
        byte[] data=featureSet.serialize();

        // The SDK matches fingerprint features, but this stub only compares ridge directions with
        // the first kept set. It fails on a mean gap over MAX_ANGLE degrees, or on 180 when no
        // block is ridged in both, and keeps no failed set.
        if (!features.isEmpty() && difference(features.get(0), data)>MAX_ANGLE)
            status=DPFPTemplateStatus.TEMPLATE_STATUS_FAILED;
        else
        {
            features.add(data);
            if (features.size()==FEATURES_NEEDED)
                status=DPFPTemplateStatus.TEMPLATE_STATUS_READY;
        }
    }

    public DPFPTemplateStatus getTemplateStatus()
    {
        return status;
    }

    // Per block the mean of the directions, taken on the doubled angles as they wrap at 180
    public DPFPTemplate getTemplate()
    {
        byte[] data=new byte[features.get(0).length];

        for (int i=0; i<data.length; i++)
        {
            double x=0, y=0;
            for (byte[] set : features)
            {
                if (i<set.length && (set[i]&0xFF)!=DPFPFeatureSet.NONE)
                {
                    x+=Math.cos(Math.toRadians(2*(set[i]&0xFF)));
                    y+=Math.sin(Math.toRadians(2*(set[i]&0xFF)));
                }
            }
            data[i]=(byte)(x==0 && y==0 ? DPFPFeatureSet.NONE : Math.round(Math.toDegrees(Math.atan2(y, x))/2+180)%180);
        }
        return new DPFPTemplate(data);
    }

    public void clear()
    {
        features.clear();
        status=DPFPTemplateStatus.TEMPLATE_STATUS_INSUFFICIENT;
    }

    private static int difference(byte[] a, byte[] b)
    {
        int sum=0, n=0;

        for (int i=0; i<Math.min(a.length, b.length); i++)
        {
            if ((a[i]&0xFF)!=DPFPFeatureSet.NONE && (b[i]&0xFF)!=DPFPFeatureSet.NONE)
            {
                int d=Math.abs((a[i]&0xFF)-(b[i]&0xFF));
                sum+=Math.min(d, 180-d);
                n++;
            }
        }
        return n==0 ? 180 : sum/n;
    }
}
