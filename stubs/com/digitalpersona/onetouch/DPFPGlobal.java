// Stand-in for the One Touch for Java SDK.
package com.digitalpersona.onetouch;

import com.digitalpersona.onetouch.capture.DPFPCapture;
import com.digitalpersona.onetouch.capture.DPFPCapturePriority;
import com.digitalpersona.onetouch.processing.DPFPEnrollment;
import com.digitalpersona.onetouch.processing.DPFPFeatureExtraction;

public class DPFPGlobal
{
    public interface CaptureFactory
    {
        DPFPCapture createCapture(DPFPCapturePriority priority);
    }

    public interface EnrollmentFactory
    {
        DPFPEnrollment createEnrollment();
    }

    public interface FeatureExtractionFactory
    {
        DPFPFeatureExtraction createFeatureExtraction();
    }

    public static CaptureFactory getCaptureFactory()
    {
        return DPFPCapture::new;
    }

    public static EnrollmentFactory getEnrollmentFactory()
    {
        return DPFPEnrollment::new;
    }

    public static FeatureExtractionFactory getFeatureExtractionFactory()
    {
        return DPFPFeatureExtraction::new;
    }
}
