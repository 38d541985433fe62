// Stand-in for the One Touch for Java SDK: the reader is a folder, each image file put into it a press.
package com.digitalpersona.onetouch.capture;

import com.digitalpersona.onetouch.DPFPSample;
import com.digitalpersona.onetouch.capture.event.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public class DPFPCapture
{
    private static final List<DPFPCapture> started=new ArrayList<>();

    private final DPFPCapturePriority priority;
    private final List<DPFPDataListener> dataListeners=new ArrayList<>();
    private final List<DPFPSensorListener> sensorListeners=new ArrayList<>();
    private final List<DPFPReaderStatusListener> statusListeners=new ArrayList<>();
    private boolean connected;

    static
    {
        Thread reader=new Thread(DPFPCapture::read);
        reader.setDaemon(true);
        reader.start();
    }

    public DPFPCapture(DPFPCapturePriority priority)
    {
        this.priority=priority;
    }

    public void addDataListener(DPFPDataListener listener)
    {
        dataListeners.add(listener);
    }

    public void addSensorListener(DPFPSensorListener listener)
    {
        sensorListeners.add(listener);
    }

    public void addReaderStatusListener(DPFPReaderStatusListener listener)
    {
        statusListeners.add(listener);
    }

    public void startCapture()
    {
        synchronized (started)
        {
            if (!started.contains(this))
                started.add(this);
            lookForReader();
        }
    }

    public void stopCapture()
    {
        synchronized (started)
        {
            started.remove(this);
        }
    }

    private static File folder()
    {
        // Unlike the SDK, which drives a fingerprint reader, this stub's reader is a folder:
        // dpfp.reader names it, else reader in the working directory, and each image file in it is
        // a press.
        return new File(System.getProperty("dpfp.reader", "reader"));
    }

    // Presses go to the normal captures, to the low ones only while no normal one is started
    private static void read()
    {
        while (true)
        {
            try
            {
                // Presses and plugging are noticed only at this 100 ms poll, not as a device
                // reports them.
                Thread.sleep(100);
            }
            catch (InterruptedException ex)
            {
                return;
            }
            synchronized (started)
            {
                List<DPFPCapture> captures=new ArrayList<>(started);
                DPFPCapturePriority top=DPFPCapturePriority.CAPTURE_PRIORITY_LOW;
                for (DPFPCapture capture : captures)
                {
                    capture.lookForReader();
                    if (capture.priority==DPFPCapturePriority.CAPTURE_PRIORITY_NORMAL)
                        top=capture.priority;
                }

                File[] files=folder().listFiles();
                if (files==null || captures.isEmpty())
                    continue;
                Arrays.sort(files);
                for (File file : files)
                {
                    BufferedImage image=null;
                    try
                    {
                        image=ImageIO.read(file);
                    }
                    catch (IOException ex)
                    {
                    }
                    if (image==null || !file.delete())
                        continue;
                    for (DPFPCapture capture : captures)
                    {
                        if (capture.priority==top)
                            capture.press(new DPFPSample(image));
                    }
                }
            }
        }
    }

    private void lookForReader()
    {
        if (connected!=folder().isDirectory())
        {
            connected=!connected;
            for (DPFPReaderStatusListener listener : statusListeners)
            {
                if (connected)
                    listener.readerConnected(new DPFPReaderStatusEvent());
                else
                    listener.readerDisconnected(new DPFPReaderStatusEvent());
            }
        }
    }

    private void press(DPFPSample sample)
    {
        DPFPSensorEvent event=new DPFPSensorEvent();

        for (DPFPSensorListener listener : sensorListeners)
            listener.fingerTouched(event);
        for (DPFPSensorListener listener : sensorListeners)
            listener.imageAcquired(event);
        for (DPFPDataListener listener : dataListeners)
            listener.dataAcquired(new DPFPDataEvent(sample));
        for (DPFPSensorListener listener : sensorListeners)
            listener.fingerGone(event);
    }
}
