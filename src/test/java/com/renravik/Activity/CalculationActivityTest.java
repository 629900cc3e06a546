/*
 * Exercises the tile calculator screen under Robolectric by typing into fields, clicking views and
 * menu items, then reading back texts, field errors, visibility, toasts, dialogs and started
 * intents. Each test gets a fresh activity from start(), and the small helpers wrap lookups by
 * view id. Idling the main looper stands in for time wherever the activity or the ad stubs post
 * work.
 */
package com.renravik.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ecoderstudio.renravik.R;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CalculationActivityTest {

    private CalculationActivity activity;

    @Before
    public void start() {
        // setup() runs create, start, resume and visible; the idle then runs work posted during
        // them, such as the interstitial stub's load callback.
        activity = Robolectric.buildActivity(CalculationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setText fires the field's text watchers, so typing alone is expected to recompute the area
     * and wall results.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void tiles(String width, String length, String box) {
        type(R.id.main_et_tiles_width, width);
        type(R.id.main_et_tiles_length, length);
        type(R.id.main_et_box, box);
    }

    private void fillAreaMode(String width, String length, String box) {
        tiles(width, length, box);
        type(R.id.main_et_cost, "500");
        type(R.id.main_et_area, "10");
    }

    /**
     * Robolectric queues started intents and getNextStartedActivity removes the oldest one, giving
     * null when the click started nothing.
     */
    private Intent clickMenu(int id) {
        shadowOf(activity).clickMenuItem(id);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void calculateGivesTheAreaOfOneBoxInEitherTileUnit() {
        activity.findViewById(R.id.btnCalc).performClick();
        assertEquals("Enter valid Width", ((EditText) activity.findViewById(R.id.main_et_tiles_width)).getError());
        assertFalse(shown(R.id.main_cv_calculation));

        // Tile unit index 0 with 300 by 300 gives 0.09 m2 a tile; times 10 in a box, that is the
        // expected 0.90 m2, shown as 9.68 ft2.
        tiles("300", "300", "10");
        activity.findViewById(R.id.btnCalc).performClick();
        assertEquals(": 9.68 ft2", text(R.id.tvSqrFoot));
        assertEquals(": 0.90 m2", text(R.id.tvSqrMtr));

        // Tile unit index 1 with 12 by 12 gives one square foot a tile, so a box of 8 covers 8.00
        // ft2, about 0.74 m2.
        activity.tileUnitSpinner.setSelection(1);
        tiles("12", "12", "8");
        activity.findViewById(R.id.btnCalc).performClick();
        assertEquals(": 8.00 ft2", text(R.id.tvSqrFoot));
        assertEquals(": 0.74 m2", text(R.id.tvSqrMtr));

        // A lone decimal point is not a number and must be refused like an empty width.
        tiles(".", "12", "8");
        activity.findViewById(R.id.btnCalc).performClick();
        assertEquals("Enter valid Width", ((EditText) activity.findViewById(R.id.main_et_tiles_width)).getError());
    }

    @Test
    public void tilesBoxesAndCostFollowTheAreaOrTheWallSize() {
        // 11 tiles cover 10 in area unit index 0. Boxes of 4 need ceil(11 / 4) = 3, and 3 boxes at
        // 500 cost 1500.
        fillAreaMode("30", "30", "4");
        assertEquals("11 3 1500", text(R.id.main_tv_tile) + " " + text(R.id.main_tv_box) + " " + text(R.id.main_tv_cost));
        assertTrue(shown(R.id.main_cv_calculation) && shown(R.id.main_btn_share));

        activity.areaUnitSpinner.setSelection(1);
        // Spinner selection reaches its listener through posted work, so the test idles before
        // reading the results.
        shadowOf(Looper.getMainLooper()).idle();
        // Area unit index 1 raises the count to 112 tiles, then 112 / 4 = 28 boxes and 28 × 500 =
        // 14000.
        assertEquals("112 28 14000", text(R.id.main_tv_tile) + " " + text(R.id.main_tv_box) + " " + text(R.id.main_tv_cost));

        // A zero area is rejected, and the card holding the previous results must be hidden rather
        // than left stale.
        type(R.id.main_et_area, "0");
        assertEquals("Enter valid sq. Area", ((EditText) activity.findViewById(R.id.main_et_area)).getError());
        assertFalse(shown(R.id.main_cv_calculation));

        activity.findViewById(R.id.main_rb_width_length).performClick();
        assertTrue(shown(R.id.main_ll_width_length) && !shown(R.id.main_ll_area));
        // 2 × 5 = 10, the same figure as the first area case, and the same totals are expected.
        type(R.id.main_width_length_et_width, "2");
        type(R.id.main_width_length_et_length, "5");
        assertEquals("11 3 1500", text(R.id.main_tv_tile) + " " + text(R.id.main_tv_box) + " " + text(R.id.main_tv_cost));
        assertTrue(shown(R.id.main_cv_calculation));

        // Eleven digits exceed Integer.MAX_VALUE (2147483647); such a cost must get the Enter Cost
        // error and hide the results.
        type(R.id.main_et_cost, "99999999999");
        assertEquals("Enter Cost", ((EditText) activity.findViewById(R.id.main_et_cost)).getError());
        assertFalse(shown(R.id.main_cv_calculation));
    }

    @Test
    public void clearEmptiesTheFieldsAndHidesTheCards() {
        // Clear must empty each field and also drop its error, leaving neither card on screen.
        fillAreaMode("30", "30", "4");
        activity.findViewById(R.id.main_btn_clear).performClick();
        for (int id : new int[]{R.id.main_et_tiles_width, R.id.main_et_tiles_length, R.id.main_et_box,
                R.id.main_et_cost, R.id.main_et_area}) {
            assertEquals("", text(id));
            assertNull(((EditText) activity.findViewById(id)).getError());
        }
        assertFalse(shown(R.id.main_cv_calculation) || shown(R.id.main_cv_wall_details));
    }

    @Test
    public void shareWritesThePdfAndSendsItThroughTheFileProvider() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tiles("300", "300", "10");
        activity.findViewById(R.id.btnCalc).performClick();
        type(R.id.main_et_cost, "500");
        type(R.id.main_et_area, "10");
        activity.findViewById(R.id.main_btn_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The test allows the write and send 200 ms of main-looper time before reading the folder.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        File[] pdfs = new File(Environment.getExternalStorageDirectory(), "Tiles Calculator").listFiles();
        assertEquals(1, pdfs.length);
        assertTrue(pdfs[0].getName().startsWith("Calculation_") && pdfs[0].getName().endsWith(".pdf"));
        // Page 1 is extracted as plain text and must hold each label and value of the 300 by 300,
        // box-of-10 case; ft and m are matched without whatever follows them.
        PdfReader reader = new PdfReader(pdfs[0].getPath());
        String pdf = new PdfTextExtractor(reader).getTextFromPage(1);
        for (String part : new String[]{"Date:", "Calculation Detail", "Tiles Details", "300.0 X 300.0 mm",
                "No. of Tiles per box", "10", "9.68 ft", "0.90 m"}) {
            assertTrue(part + " in " + pdf, pdf.contains(part));
        }

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("application/pdf", sent.getType());
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must be a content URI under the com.ecoderstudio.renravik authority and the
        // pdf path, with the file name percent-encoded.
        assertEquals("content://com.ecoderstudio.renravik/pdf/" + Uri.encode(pdfs[0].getName()), uri.toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPdfThatCannotBeWrittenStillClosesTheProgressDialog() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A plain file takes the folder's name, so the folder cannot be created and the write
        // fails. The dialog must still close, and no send intent may appear.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Tiles Calculator").createNewFile());
        fillAreaMode("300", "300", "10");
        activity.findViewById(R.id.main_btn_share).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareWithoutPermissionAsksAndADenialWritesNothing() {
        fillAreaMode("300", "300", "10");
        activity.findViewById(R.id.main_btn_share).performClick();
        // Without the grant, share must request the permission with code 111, which the test then
        // passes to onRequestPermissionsResult directly.
        assertEquals(111, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(111, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("WRITE_EXTERNAL Permission Denied", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Empty arrays are what Android delivers for an interrupted request, and they must count
        // as a denial too.
        activity.onRequestPermissionsResult(111, new String[0], new int[0]);
        assertEquals("WRITE_EXTERNAL Permission Denied", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Tiles Calculator").exists());
    }

    @Test
    public void menuItemsStartTheirIntents() {
        Intent share = clickMenu(R.id.menu_share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Get Free Tiles Calculator https://play.google.com/store/apps/details?id=com.ecoderstudio.renravik",
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("market://details?id=com.ecoderstudio.renravik", clickMenu(R.id.menu_rate).getDataString());
        assertEquals("https://docs.google.com/document/d/PRIVACY_POLICY_DOCUMENT_ID", clickMenu(R.id.menu_privacy).getDataString());
        assertEquals("market://search?q=pub:Example+Publisher", clickMenu(R.id.menu_more_apps).getDataString());

        // With checkActivities on, Robolectric throws ActivityNotFoundException when nothing
        // resolves an intent, as on a device without the store. The activity must answer with this
        // toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.menu_rate);
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void packingInfoOpensThroughTheLoadedInterstitial() {
        for (Runnable open : new Runnable[]{
                () -> activity.findViewById(R.id.tvPackingInfo).performClick(),
                () -> shadowOf(activity).clickMenuItem(R.id.menu_info)}) {
            // Idling first delivers any ad load still posted, so interstitialAd is set before each
            // open, the second one included.
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(activity.interstitialAd);
            open.run();
            // The intent is read at once because the interstitial stub calls its shown and
            // dismissed callbacks inside show, so nothing waits for a user.
            Intent info = shadowOf(activity).getNextStartedActivity();
            assertEquals(PackingInfoActivity.class.getName(), info.getComponent().getClassName());
            assertEquals("Packing Info", Robolectric.buildActivity(PackingInfoActivity.class, info).setup().get().getTitle());
        }
    }

    @Test
    public void backAsksBeforeExiting() {
        // Back must ask first; the dialog's title view is found by the AppCompat id alertTitle.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Exit ?", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // AlertDialog buttons dismiss through a posted message, so the idle is needed before
        // isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
