/*
 * Drives the scan icon of the DMFragments tab end to end: the camera permission request, the
 * CaptureActivity launch, and what the app does with the scanned text. showCode writes a 240x240
 * QR code PNG and puts its path in the capture.image property for CaptureActivity to read. answer
 * replies to the pending permission request as a user would. Native graphics mode gives the
 * bitmaps real pixels.
 */
package com.beldedex.ottt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.beldedex.ottt.fragment.DMFragments;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.activity.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import javax.imageio.ImageIO;

/** Job 8: the scan icon reads a QR code and opens its text as a URL. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest extends AppHarness {

    @Test
    public void theScanIconAsksForTheCameraThenOpensAScannedUrlAndLeavesPlainTextAlone() throws Exception {
        String url = "http://c.gamebox.example/gameboxttsf/getdesc?softId=1001";
        showCode(url);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity asks for permissions as it starts; that request is denied here so it is out
        // of the way before the scan icon asks.
        answer(main, PackageManager.PERMISSION_DENIED);
        fragment(main, DMFragments.class).getView().findViewById(R.id.saomiao).performClick();
        // The scan icon must ask for the camera and for nothing else; granting it lets the scan go
        // ahead.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(answer(main, PackageManager.PERMISSION_GRANTED)));

        Intent scan = started(main);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The scanner's result code and intent are fed back to MainActivity as its activity
        // result.
        shadowOf(main).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        Intent opened = started(main);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(url), opened.getData());

        // Plain text, which no app opens as a link, is left alone.
        showCode("三国群英传");
        // Granting the camera up front means the second click starts the scanner straight away,
        // with no request to answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        fragment(main, DMFragments.class).getView().findViewById(R.id.saomiao).performClick();
        scan = started(main);
        scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // With checkActivities on, starting an intent that no activity resolves fails, so for
        // plain text the app must start nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(main).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals(null, started(main));
    }

    /** Puts a QR code of the text where the scanner stand-in reads its picture. */
    private static void showCode(String text) throws Exception {
        // The encoder is asked for exactly 240 by 240, so the matrix can be copied pixel by pixel
        // into the picture.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage picture = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                // Set modules become black and all others white, giving the dark-on-light contrast
                // a QR reader expects.
                picture.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        ImageIO.write(picture, "png", file);
        System.setProperty("capture.image", file.getPath());
    }

    /** Answers the app's pending permission request as the user would; gives the permissions asked for. */
    private static String[] answer(Activity activity, int result) {
        // The pending permission request is the next started intent; its names extra lists what
        // was asked for.
        Intent request = shadowOf(activity).getNextStartedActivity();
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        // Every permission asked for gets the same answer.
        Arrays.fill(results, result);
        // Returning the intent with RESULT_OK and a results array makes the activity receive its
        // permission result.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        return names;
    }
}
