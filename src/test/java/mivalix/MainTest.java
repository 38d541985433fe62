package mivalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import browser.Browser;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest
{
    /**
     * Names each event script after its event, so each event shows on page under that short name.
     */
    static final String ALL="onFingerTouchedScript=touched onImageAcquiredScript=image onFeaturesAcquiredScript=features "
        +"onTemplateAcquiredScript=template onFingerGoneScript=gone onBadPressScript=bad onErrorScript=error";
    /**
     * The four callbacks of one good press outside enrollment, in firing order.
     */
    static final String[] PRESS={"touched", "image", "features", "gone"};

    @Rule
    public TemporaryFolder folder=new TemporaryFolder();

    /**
     * Shared by every browser a test opens, so with two instances the order of names still shows
     * which one got a press.
     */
    BlockingQueue<String> page=new LinkedBlockingQueue<>();
    List<Browser> browsers=new ArrayList<>();
    File reader;

    @Before
    public void setUp() throws Exception
    {
        reader=folder.newFolder("reader");
        // DPFPCapture looks this property up at every poll, so each test's captures watch only
        // that test's new folder.
        System.setProperty("dpfp.reader", reader.getPath());
    }

    @After
    public void tearDown()
    {
        for (Browser browser : browsers)
            browser.close();
    }

    Main open(String params)
    {
        Main main=new Main();
        // Parameters are split at spaces, so no value may hold a space.
        browsers.add(new Browser(main, page::add, params.split(" ")));
        return main;
    }

    // A finger's ridges as stripes across the angle; NaN draws a blank press
    void press(double angle) throws Exception
    {
        // Each pixel is 128+127·sin((x·cos a + y·sin a)·π/4), which gives stripes 8 pixels apart
        // across angle a, valued 1 to 255. With NaN the sine is NaN and the cast turns it into 0,
        // so the all-black image fails the contrast check.
        BufferedImage image=new BufferedImage(128, 128, BufferedImage.TYPE_BYTE_GRAY);
        for (int x=0; x<128; x++)
            for (int y=0; y<128; y++)
                image.getRaster().setSample(x, y, 0, (int)(128+127*Math.sin((x*Math.cos(angle)+y*Math.sin(angle))*Math.PI/4)));
        File file=folder.newFile();
        ImageIO.write(image, "png", file);
        // The image is written outside the reader folder and moved in whole, so the poll meets it
        // only once fully written.
        file.renameTo(new File(reader, file.getName()+".png"));
    }

    void expect(String... lines) throws Exception
    {
        // Each name must come within 5 seconds; a missing one polls null and fails the comparison.
        for (String line : lines)
            assertEquals(line+"()", page.poll(5, TimeUnit.SECONDS));
    }

    void expectNothing() throws Exception
    {
        // Half a second with no callback counts as none.
        assertNull(page.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void pressFiresFingerEventsAndVerificationGivesFeaturesOnce() throws Exception
    {
        Main main=open(ALL);
        press(0.5);
        expect(PRESS);
        // A 128×128 image makes 8×8 blocks of 16 pixels, so 64 feature bytes, or 128 hex digits;
        // the second read gives null, as the data is handed out once.
        assertTrue(main.getData().matches("([0-9a-f]{2}){64}"));
        assertNull(main.getData());
    }

    @Test
    public void enrollmentGivesTemplateAfterFourPresses() throws Exception
    {
        Main main=open(ALL+" purpose=enrollment");
        // The first three presses only add features; the fourth brings the count to four, makes
        // the enrollment READY and fires the template callback.
        for (int i=0; i<3; i++)
        {
            press(0.5);
            expect(PRESS);
        }
        press(0.5);
        expect("touched", "image", "features", "template", "gone");
        String template=main.getData();
        main.setStateVerification();
        press(0.5);
        expect(PRESS);
        // Four equal presses average back to the same directions, so these verification features
        // equal the template.
        assertEquals(template, main.getData());
    }

    @Test
    public void anotherFingerFailsEnrollmentWhichStartsOver() throws Exception
    {
        Main main=open(ALL);
        main.setStateEnroll();
        press(0.5);
        expect(PRESS);
        // Angle 0.5 gives ridges at 119 degrees and angle 2 gives 25; the gap min(94, 180-94)=86
        // is over the 20 allowed, so enrollment fails.
        press(2);
        expect("touched", "image", "features", "error", "gone");
        // Enrollment has started over, so this press is a new first set and no template is ready
        // yet.
        press(2);
        expect(PRESS);
        assertEquals("", main.getData());
    }

    @Test
    public void badPressGivesNoFeatures() throws Exception
    {
        Main main=open(ALL);
        press(Double.NaN);
        // No features callback here: the blank image fails extraction.
        expect("touched", "image", "bad", "gone");
        assertEquals("", main.getData());
    }

    @Test
    public void readerPluggedAndUnplugged() throws Exception
    {
        open("onDevConnectedScript=connected onDevDisconnectedScript=disconnected");
        expect("connected");
        // The empty reader folder is the plugged reader: deleting it unplugs, and making it again
        // plugs back in.
        assertTrue(reader.delete());
        expect("disconnected");
        assertTrue(reader.mkdir());
        expect("connected");
    }

    @Test
    public void noEventsBetweenStopCaptureAndStartCapture() throws Exception
    {
        Main main=open(ALL);
        main.stopCapture();
        press(0.5);
        expectNothing();
        main.startCapture();
        expect(PRESS);
    }

    @Test
    public void lowPriorityGetsPressesOnlyWhileNoNormalCaptures() throws Exception
    {
        open("onFingerTouchedScript=low priority=low");
        press(0.5);
        expect("low");
        Main normal=open("onFingerTouchedScript=normal");
        // Once a normal capture runs, it alone gets the press, and expectNothing shows the low one
        // got none.
        press(0.5);
        expect("normal");
        expectNothing();
        normal.stopCapture();
        press(0.5);
        expect("low");
    }

    @Test
    public void unloadStopsCapture() throws Exception
    {
        open(ALL);
        // Closing stops and destroys the applet, after which a press brings no callback.
        browsers.get(0).close();
        press(0.5);
        expectNothing();
    }
}
