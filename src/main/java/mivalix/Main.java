/*
 * Runs a browser applet that drives a fingerprint reader and reports its events to page JavaScript
 * functions whose names come from applet parameters. init reads those names, creates the capture
 * and enrollment objects and attaches data, sensor and reader-status listeners; start chooses the
 * mode from the purpose parameter and begins capture. In verification mode each sample becomes a
 * feature set whose hex string is stored; in enrollment mode feature sets accumulate until a
 * template is ready, and the template's hex string is stored instead. The page collects the stored
 * string through getData, which clears it, and can switch mode or stop and restart capture through
 * the public methods.
 */
package mivalix;

import com.digitalpersona.onetouch.DPFPDataPurpose;
import com.digitalpersona.onetouch.DPFPFeatureSet;
import com.digitalpersona.onetouch.DPFPGlobal;
import com.digitalpersona.onetouch.DPFPSample;
import com.digitalpersona.onetouch.capture.DPFPCapture;
import com.digitalpersona.onetouch.capture.DPFPCapturePriority;
import com.digitalpersona.onetouch.capture.event.DPFPDataEvent;
import com.digitalpersona.onetouch.capture.event.DPFPDataListener;
import com.digitalpersona.onetouch.capture.event.DPFPReaderStatusEvent;
import com.digitalpersona.onetouch.capture.event.DPFPReaderStatusListener;
import com.digitalpersona.onetouch.capture.event.DPFPSensorEvent;
import com.digitalpersona.onetouch.capture.event.DPFPSensorListener;
import com.digitalpersona.onetouch.processing.DPFPEnrollment;
import com.digitalpersona.onetouch.processing.DPFPFeatureExtraction;
import com.digitalpersona.onetouch.processing.DPFPImageQualityException;
import com.digitalpersona.onetouch.processing.DPFPTemplateStatus;

import java.awt.Graphics;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JOptionPane;

public class Main extends JApplet 
{
    DPFPCapture capturer;
    /**
     * Latest feature set extracted from a sample, written by the data listener and read by the
     * verification or enrollment branch that follows in the same call.
     */
    DPFPFeatureSet ftrSet;
    /**
     * Accumulates feature sets across captures until its template status becomes ready or failed;
     * it is cleared after each outcome so the next enrollment starts empty.
     */
    DPFPEnrollment enroller;
    
    enum dpstate 
    {
        VERIFICATION, 
        ENROLLMENT
    }
    
    //Default Values
    String msg="Info"; 
    /**
     * Only "low", in any case, selects low capture priority; any other value, including an absent
     * parameter, gives normal priority.
     */
    String priority=null;
    String onErrorScript=null;
    String onFingerTouchedScript=null;
    String onFingerGoneScript=null;
    String onDevConnectedScript=null;
    String onDevDisconnectedScript=null;
    String onFeaturesAcquiredScript=null;
    String onTemplateAcquiredScript=null;
    String onImageAcquiredScript=null;
    String onBadPressScript=null;
    /**
     * Only "enrollment", in any case, switches the mode in start; any other value leaves the
     * current state unchanged.
     */
    String purpose=null;
    /**
     * Hex form of the last feature set or template, written inside the listener and
     * read-and-cleared by getData, both under the applet's own lock.
     */
    String dataString="";

    // Default state is verification
    dpstate state=dpstate.VERIFICATION;
    
    public static void main(String[] args) 
    {
        
    }

    /**
     * getParameter yields null for a parameter the page omits, and FireEvent does nothing for
     * null, so an omitted callback simply never fires.
     */
    @Override
    public void init() 
    {
        onBadPressScript=getParameter("onBadPressScript");
        onErrorScript=getParameter("onErrorScript");
        onFingerTouchedScript=getParameter("onFingerTouchedScript");
        onFingerGoneScript=getParameter("onFingerGoneScript");
        onDevConnectedScript=getParameter("onDevConnectedScript");
        onDevDisconnectedScript=getParameter("onDevDisconnectedScript");
        onFeaturesAcquiredScript=getParameter("onFeaturesAcquiredScript");
        onImageAcquiredScript=getParameter("onImageAcquiredScript");
        onTemplateAcquiredScript=getParameter("onTemplateAcquiredScript");
        purpose=getParameter("purpose");
        priority=getParameter("priority");
        
        enroller=DPFPGlobal.getEnrollmentFactory().createEnrollment();
        
        // The constant is the receiver of equalsIgnoreCase, so a null priority takes the normal
        // branch instead of throwing.
        if ("low".equalsIgnoreCase(priority))
            capturer=DPFPGlobal.getCaptureFactory().createCapture(DPFPCapturePriority.CAPTURE_PRIORITY_LOW);
        else
            capturer=DPFPGlobal.getCaptureFactory().createCapture(DPFPCapturePriority.CAPTURE_PRIORITY_NORMAL);
    
         capturer.addDataListener(new DPFPDataListener()
         {

            @Override
            public void dataAcquired(DPFPDataEvent dpfpde) 
            {
                DPFPSample sample=null;
                DPFPFeatureExtraction extractor=null;

                sample=dpfpde.getSample();
                // A fresh extractor is created for every sample; the data purpose is taken from
                // the state at the moment the sample arrives.
                extractor=DPFPGlobal.getFeatureExtractionFactory().createFeatureExtraction();
                
                try
                {
                    if (state==dpstate.VERIFICATION)
                        ftrSet=extractor.createFeatureSet(sample, DPFPDataPurpose.DATA_PURPOSE_VERIFICATION);
                    else
                        ftrSet=extractor.createFeatureSet(sample, DPFPDataPurpose.DATA_PURPOSE_ENROLLMENT);
                }
                
                // Couldn't get a good enough image so we will not let it through
                catch (DPFPImageQualityException ex)
                {
                    // A low-quality sample signals a bad press and returns early, so neither
                    // dataString nor the enrollment changes for that press.
                    try
                    {
                        FireEvent(onBadPressScript);
                    }
                    catch (Exception exinner)
                    {
                        JOptionPane.showMessageDialog(null, "Internal error trying to fire onBadScript");
                    }
                    return;
                }
                
                if (state==dpstate.VERIFICATION)
                {
                    // Holding the same lock as getData keeps its read-then-null pair atomic
                    // against this write, so a new value cannot be wiped out before the page has
                    // read it.
                    synchronized (Main.this)
                    {
                        dataString=ByteArrayToString(ftrSet.serialize());
                    }
                    try
                    {
                        FireEvent(onFeaturesAcquiredScript);
                    }
                    catch (Exception ex)
                    {
                    	JOptionPane.showMessageDialog(null, ex.toString());
                    }
                }
                else
                {
                	try
                	{
                        // If the enrollment rejects the feature set, it is cleared and the error
                        // callback fires, so collection restarts from the first press.
                        enroller.addFeatures(ftrSet);
                	}
                	catch (Exception ex)
                	{
                        // Restart the enrollment process
                        try
                        {
                            enroller.clear();
                            FireEvent(onErrorScript);
                        }
                        catch (Exception innerex)
                        {
                            JOptionPane.showMessageDialog(null, "Internal error trying to fire onErrorScript");
                        }
                        return;
                	}
                	
                	try
                	{
                		// Fires for every accepted enrollment press, before the template status is
                		// checked, so the page hears about each press even when it completes the
                		// template.
                		FireEvent(onFeaturesAcquiredScript);
                	}
                	catch (Exception ex)
                	{
                        JOptionPane.showMessageDialog(null, "Internal error trying to fire onFeaturesAcquiredScript");
                	}

                	if (enroller.getTemplateStatus()==DPFPTemplateStatus.TEMPLATE_STATUS_READY)
                	{
                		synchronized (Main.this)
                		{
                		    // The template replaces any earlier value, is announced, and then the
                		    // enrollment is cleared so the next press begins a new template.
                		    dataString=ByteArrayToString(enroller.getTemplate().serialize());
                		}
                		try
                		{
                            FireEvent(onTemplateAcquiredScript);
                		}
                		catch (Exception innerex)
                		{
                            JOptionPane.showMessageDialog(null, "Internal error trying to fire onErrorScript");
                		}
                		enroller.clear();
                	}
                	else if (enroller.getTemplateStatus()==DPFPTemplateStatus.TEMPLATE_STATUS_FAILED)
                	{
                		try
                		{
                			// A failed template is discarded before the error callback runs, so
                			// the page can prompt for a new enrollment right away.
                			enroller.clear();
                            FireEvent(onErrorScript);
                		}
                		catch (Exception innerex)
                		{
                            JOptionPane.showMessageDialog(null, "Internal error trying to fire onErrorScript");
                		}
                	}
                }

            }
        });
        
        capturer.addSensorListener(new DPFPSensorListener()
        {

            @Override
            public void fingerTouched(DPFPSensorEvent dpfpse) 
            {
                // Sensor and reader callbacks are optional; each checks its own name and reports a
                // failed call in a dialog rather than letting it escape the listener.
                if (onFingerTouchedScript!=null)
                {
                    try
                    {
                        FireEvent(onFingerTouchedScript);    
                    }
                    catch (Exception ex)
                    {
                        JOptionPane.showMessageDialog(null, "Trouble firing javascript for onFingerTouch event");
                    }
                }
                
            }

            @Override
            public void fingerGone(DPFPSensorEvent dpfpse) 
            {
                if (onFingerGoneScript!=null)
                {
                    try
                    {
                        FireEvent(onFingerGoneScript);    
                    }
                    catch (Exception ex)
                    {
                        JOptionPane.showMessageDialog(null, "Trouble firing javascript for onFingerGone event");
                    }
                }                
            }

            @Override
            public void imageAcquired(DPFPSensorEvent dpfpse) 
            {
                if (onImageAcquiredScript!=null)
                {
                	try
                	{
                        FireEvent(onImageAcquiredScript);
                	}
                	catch (Exception ex)
                	{
                        JOptionPane.showMessageDialog(null, "Internal error firing javascript for onImageAcquired event");
                	}
                }
            }
        });
        
        capturer.addReaderStatusListener(new DPFPReaderStatusListener()
        {

            @Override
            public void readerConnected(DPFPReaderStatusEvent dpfprs) 
            {
                if (onDevConnectedScript!=null)
                {
                    try
                    {
                        FireEvent(onDevConnectedScript);    
                    }
                    catch (Exception ex)
                    {
                        JOptionPane.showMessageDialog(null, "Internal error firing javascript for onDevDisconnectedTouch event");
                    }
                }                
            }

            @Override
            public void readerDisconnected(DPFPReaderStatusEvent dpfprs) 
            {
                if (onDevDisconnectedScript!=null)
                {
                    try
                    {
                        FireEvent(onDevDisconnectedScript);    
                    }
                    catch (Exception ex)
                    {
                        JOptionPane.showMessageDialog(null, "Internal error firing javascript for onDevDisconnectedTouch event");
                    }
                }                
            }
        });
    }

    @Override
    public void start() 
    {
    	try
    	{
            // The mode only ever moves to enrollment here, so a restart does not undo an earlier
            // setStateEnroll call.
            if ("enrollment".equalsIgnoreCase(purpose))
                state=dpstate.ENROLLMENT;
            
            
            // Any failure to start the reader, such as missing browser permissions, ends in a
            // dialog and leaves the applet without capture.
            capturer.startCapture();    	
    	}
    	catch (Exception ex)
    	{
    		JOptionPane.showMessageDialog(null, "Error starting capture.  Make sure browser permissions are setup correctly.");
    	}
    }
    
    @Override
    public void paint(Graphics g) 
    {
       super.paint(g);
    }

    @Override
    public void stop() 
    {
    }

    @Override
    public void destroy() 
    {
        // stop leaves capture running, so the reader keeps delivering events until destroy or the
        // page calls stopCapture.
        capturer.stopCapture();
    }

    /**
     * Hands out the current string once and replaces it with null, so a second call returns null
     * until another capture; before any capture the initial empty string is returned.
     */
    public synchronized String getData()
    {
        String temp=dataString;
        dataString=null;
        
        return temp;
    }
    
    public void stopCapture()
    {
        capturer.stopCapture();
    }
    
    public void startCapture()
    {
        capturer.startCapture();
    }
    
    /**
     * Takes effect on the next sample; the enrollment object keeps any features already gathered.
     */
    public void setStateEnroll()
    {
        state=dpstate.ENROLLMENT;
    }
     
    public void setStateVerification()
    {
        state=dpstate.VERIFICATION;
    }
    
    // Calls the named page function through a javascript: URL
    private void FireEvent(String script) throws Exception
    {
        if (script!=null)
        {
            try
            {
                // A name such as onPress becomes the URL javascript:onPress(), so the page
                // function is called with no arguments and must fetch data through getData.
                getAppletContext().showDocument(new URL("javascript:"+script+"()"));
            }
            catch (Exception ex)
            {
                // Any failure to build the URL or hand it to the browser is rethrown with the
                // script name, so callers can report which callback failed.
                throw new Exception("Problem encountered trying to fire java script:"+script);
            }
        }
    }
    
    private String ByteArrayToString(byte[] ba)
    {
    	StringBuilder strBuilder=new StringBuilder();
      	
    	for (int i=0; i<ba.length; i++)
    	{
    		// Masking with 0xFF turns a negative byte into 0 to 255, and values below 16 get a
    		// leading zero, so every byte yields exactly two lowercase hex digits; for example,
    		// bytes 5 and -1 give "05ff".
    		int ibyte=ba[i] & 0xFF;
    		if (ibyte<16)
    			strBuilder.append("0");
    		strBuilder.append(Integer.toHexString(ibyte));
    	}
    	return strBuilder.toString();
    }

    private static byte[] hexStringToByteArray(String s)
    {
    	int len=s.length();
        byte[] data=new byte[len/2];
        
        for (int i=0; i<len; i+=2)
        {
            // Each pair of hex digits forms one byte; for example, "0aff" gives 0x0a = 10 and (15
            // << 4) + 15 = 255, which casts to -1. An odd-length input throws when the last charAt
            // reads past the end.
            data[i/2]=(byte)((Character.digit(s.charAt(i), 16)<<4)+Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

}
