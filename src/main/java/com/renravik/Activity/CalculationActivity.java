/*
 * Implements a tile calculator screen that reads tile size, tiles per box, box cost and a wall
 * area, given either directly or as width by length, and shows the tiles needed, boxes needed and
 * total cost. Each valid edit, unit change or wall-type switch parses its field into a shared
 * numeric field, sets the inputState flag and calls recalculate, which runs updateTileArea,
 * computeTotalArea, the ceiling divisions, updateResultVisibility and updateResultViews in that
 * order. A separate calculate button turns tile dimensions times tile count into square feet and
 * square metres. The share button passes a storage-permission check and then writes an A4 PDF with
 * the com.lowagie classes and hands it to a send intent. Banner and interstitial ads load at
 * start, and the packing-info screen opens after an interstitial closes or fails to show, or
 * directly when none is loaded.
 */
package com.renravik.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

import com.ecoderstudio.renravik.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

/**
 * Visibility is set with raw ints throughout, where 0 is View.VISIBLE and 8 is View.GONE. The
 * annotation silences lint's WrongConstant check for those literals.
 */
@SuppressLint("WrongConstant")
public class CalculationActivity extends AppCompatActivity {

    /**
     * Creates the output folder, with any missing parents, when it is absent. The result of mkdirs
     * is not checked, and the method returns true either way.
     */
    public boolean ensureStorageDirectory() {
        File rootPath = new File(Environment.getExternalStorageDirectory() +
                File.separator + "Tiles Calculator");
        if (!rootPath.exists()) {
            rootPath.mkdirs();
        }
        return true;
    }

    public final void sharePdf(File pdfFile) {
        // FileProvider turns the file into a content URI that the receiving app can read. The
        // authority string has to match a provider declared for this package, and getUriForFile
        // throws if the file lies outside that provider's configured paths.
        Uri uri = FileProvider.getUriForFile(this, "com.ecoderstudio.renravik",
                pdfFile);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("application/pdf");
        // On success the dialog is dismissed here, just before the share chooser opens; the
        // catch blocks in generatePdf dismiss it on failure.
        progressDialog.dismiss();
        startActivity(shareIntent);
    }

    /**
     * Asks the media scanner to index the finished PDF so other apps can list it. Passing null as
     * the MIME array lets the scanner infer the type from the file extension.
     */
    public final void scanMediaFile(String filePath) {
        MediaScannerConnection.scanFile(this, new String[]{filePath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("Finished scanning ");
                        sb.append(path);
                    }
                });
    }

    /**
     * Created only in the granted branch of requestStoragePermission and dismissed by sharePdf or
     * by the catch blocks of generatePdf, so it has to exist before generatePdf runs.
     */
    public ProgressDialog progressDialog;

    /**
     * Builds the three tables in memory first, then opens the file and writes the date table, a
     * bold heading, the tile table and the calculation table in that order. It reads tileWidth,
     * tileLength, tilesPerBox, tileUnitIndex, squareFeet and squareMeters as the last calculation
     * left them, not the live text fields. It returns true once the share intent has been started.
     * The two caught exceptions show a toast and return false.
     */
    public Boolean generatePdf() {
        if (!ensureStorageDirectory()) {
            return false;
        }

        try {

            // A two-column row weighted 6:1 with a fixed 527-point width, so the label takes six
            // sevenths of it. Only a light gray bottom border is drawn under each cell.
            PdfPTable dateTable = new PdfPTable(2);
            dateTable.setWidths(new int[]{6, 1});
            dateTable.setTotalWidth(527f);
            dateTable.setLockedWidth(true);
            dateTable.getDefaultCell().setMinimumHeight(20);
            dateTable.getDefaultCell().setBorder(Rectangle.BOTTOM);
            dateTable.getDefaultCell().setBorderColor(Color.LIGHT_GRAY);
            dateTable.addCell(new Phrase("Date: ", new Font(Font.HELVETICA, 12, Font.BOLD)));
            dateTable.addCell(new Phrase(DateFormat.getDateTimeInstance().format(new Date()), new Font(Font.HELVETICA, 12, Font.NORMAL)));


            // Two equal columns at 95% of the page width with no borders. The first row holds the
            // section title, and its first cell is widened over both columns and shaded gray.
            PdfPTable tilesDetailsTable = new PdfPTable(new float[]{1, 1});
            tilesDetailsTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            tilesDetailsTable.getDefaultCell().setPadding(15);
            tilesDetailsTable.setWidthPercentage(95);
            tilesDetailsTable.addCell("Tiles Details");
            tilesDetailsTable.addCell("");
            // Marks row 0 as a header, so the title row repeats if the table breaks across a page.
            tilesDetailsTable.setHeaderRows(1);
            PdfPCell[] tilesHeaderCells = tilesDetailsTable.getRow(0).getCells();
            tilesHeaderCells[0].setColspan(2);
            tilesHeaderCells[0].setBackgroundColor(Color.GRAY);

            tilesDetailsTable.addCell("Tiles Size");

            // tileUnit is derived only here, from the index the calculate button saved. Index 0
            // gives "mm" and any other index gives "inch".
            if (tileUnitIndex == 0) {
                tileUnit = "mm";
            } else {
                tileUnit = "inch";
            }
            // Doubles concatenate with their decimal part, so inputs 300 and 600 at index 0 print
            // as "300.0 X 600.0 mm".
            tilesDetailsTable.addCell(tileWidth + " X " + tileLength + " " + tileUnit);

            tilesDetailsTable.addCell("No. of Tiles per box :");
            tilesDetailsTable.addCell(tilesPerBox + "");


            PdfPTable calculationTable = new PdfPTable(new float[]{1, 1});
            calculationTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            calculationTable.getDefaultCell().setPadding(15);
            calculationTable.setWidthPercentage(95);
            calculationTable.addCell("Calculation Details");
            calculationTable.addCell("");
            calculationTable.setHeaderRows(1);
            PdfPCell[] calculationHeaderCells = calculationTable.getRow(0).getCells();
            calculationHeaderCells[0].setColspan(2);
            calculationHeaderCells[0].setBackgroundColor(Color.GRAY);
            calculationTable.addCell("Square Feet");

            // Html.fromHtml(...).toString() drops markup, so the squared sign is the character
            // itself and the PDF gets text such as "9.68 ft²". %.2f follows the default
            // locale, so the decimal separator may be a comma.
            String squareFeetHtml = String.format("%.2f", roundTwoDecimals(squareFeet))+ " ft<sup><small>\u00b2</small></sup>";

            String squareMetersHtml = String.format("%.2f", roundTwoDecimals(squareMeters))+ " m<sup><small>\u00b2</small></sup>";

            calculationTable.addCell(Html.fromHtml(squareFeetHtml).toString());
            calculationTable.addCell("Square Meters");
            calculationTable.addCell(Html.fromHtml(squareMetersHtml).toString());

            // The margins are left 36, right 36, top 90 and bottom 36 points on an A4 page.
            Document pdfDocument = new Document(PageSize.A4, 36, 36, 90, 36);
            String targetPdf = Environment.getExternalStorageDirectory() +
                    File.separator + "Tiles Calculator";
            // Date.toString puts spaces and colons in the name, such as a weekday, the time and a
            // zone, so a new file is created for every second.
            File filePath = new File(targetPdf, "Calculation_" + new Date().toString() + ".pdf");
            try {
                // A failure here is only printed. The FileOutputStream below then creates or
                // truncates the file itself, or throws an IOException that the outer catch
                // handles.
                filePath.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileOutputStream fos = new FileOutputStream(filePath.getAbsolutePath());
            PdfWriter writer = PdfWriter.getInstance(pdfDocument, fos);
            writer.setFullCompression();
            // The plain PdfPageEventHelper has empty handlers, so no header or footer is drawn.
            writer.setPageEvent(new PdfPageEventHelper());
            // open must come before any add, and close finishes and writes the document. The media
            // scan and the share both need the complete file, so they follow close.
            pdfDocument.open();
            pdfDocument.add(dateTable);
            pdfDocument.add(new Phrase("Calculation Detail", new Font(Font.HELVETICA, 12, Font.BOLD)));
            pdfDocument.add(tilesDetailsTable);
            pdfDocument.add(calculationTable);
            pdfDocument.close();
            scanMediaFile(filePath.getAbsolutePath());

            sharePdf(filePath);

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            progressDialog.dismiss();
            Toast.makeText(CalculationActivity.this,
                    e.toString(), Toast.LENGTH_SHORT).show();
            return false;
        } catch (DocumentException e) {
            progressDialog.dismiss();
            Toast.makeText(CalculationActivity.this,
                    e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Lets generatePdf run through Handler.postDelayed. The boolean result is dropped, because
     * success and failure are already reported by the share intent or a toast.
     */
    public class PdfCreateRunnable implements Runnable {
        @Override
        public void run() {
            generatePdf();
        }
    }

    /**
     * With the permission held it shows a non-cancelable "Please Wait..." dialog and schedules the
     * PDF build. Without it, it requests the permission under code 111, and
     * onRequestPermissionsResult calls back into this method on a grant.
     */
    public final void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(CalculationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
            progressDialog.setCancelable(false);
            // new Handler() binds to the calling thread's looper, and this method is called from a
            // click or a permission result on the main thread. The PDF is therefore built on the
            // main thread 200 ms after the dialog is shown.
            new Handler().postDelayed(new PdfCreateRunnable(), 200);
        } else {
            // Runtime permission requests exist from API 23. Below that this branch asks for
            // nothing, and both inner branches make the same request with code 111.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS)) {
                    requestPermissions(new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.
                            WRITE_EXTERNAL_STORAGE}, 111);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 111:
                // Request 111 always asks for a single permission, so index 0 is its result. An
                // interrupted request delivers an empty array and counts as a denial. On a grant
                // the method is re-entered, and the granted branch then shows the dialog and
                // builds the PDF.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        requestStoragePermission();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(CalculationActivity.this,
                            "WRITE_EXTERNAL Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                // Any other request code goes to the base class unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

        /**
         * View references filled by bindViews. They are null until onCreate calls it, so no
         * listener or helper that touches them may run earlier.
         */
        public RadioGroup wallTypeGroup;
        public RadioButton areaRadio;
        public LinearLayout areaLayout, widthLengthLayout;
        public EditText tileWidthInput, tileLengthInput, boxInput, costInput, areaInput,
                widthLengthWidthInput, widthLengthLengthInput;
        public Spinner tileUnitSpinner, areaUnitSpinner, widthLengthUnitSpinner;
        public CardView wallDetailsCard, calculationCard;
        public TextView tileCountView, boxCountView, costView, packingInfoView;
        public Button shareButton, clearButton;
        /**
         * 1 means the field edited last failed to parse, and 0 means it parsed. Only a watcher's
         * valid branch resets it, and validateInputs and updateResultVisibility hide the results
         * while it is 1.
         */
        public int inputState = 0;
        /**
         * Set by BoxWatcher and CostWatcher from whole-number text. They are used as the divisor
         * for boxes and the multiplier for cost in recalculate.
         */
        public int costPerBox = 0, tilesPerBox = 0;
        /**
         * tileWidth and tileLength come from their watchers, and areaPerBox is derived from them
         * in updateTileArea. boxesNeeded is the ceiling of tilesNeeded over tilesPerBox.
         */
        public double tileWidth = 0.0, tileLength = 0.0, boxesNeeded = 0.0, areaPerBox = 0.0;
        /**
         * totalArea is in square millimetres, set by computeTotalArea from areaValue or from
         * wallWidth times wallLength. totalCost is boxesNeeded times costPerBox.
         */
        public double tilesNeeded = 0.0, totalArea = 0.0, totalCost = 0.0, areaValue = 0.0;
        /**
         * wallWidth and wallLength come from the width/length watchers. squareFeet and
         * squareMeters are written only by calculateArea and read by generatePdf.
         */
        public double wallWidth = 0.0, wallLength = 0.0, squareFeet = 0.0, squareMeters = 0.0;
        public String tileUnit = "";
        /**
         * The tile-unit spinner position, saved by the calculate button and by updateTileArea. 0
         * is treated as millimetres and 1 as inches.
         */
        public int tileUnitIndex = 0;
        /**
         * Holds a loaded interstitial, or null when none is ready or the last one has already been
         * shown.
         */
        public InterstitialAd interstitialAd;

    /**
     * Each cast must match the view type in activity_calculation, or a ClassCastException is
     * thrown during onCreate.
     */
    public final void bindViews() {
        wallTypeGroup = (RadioGroup) findViewById(R.id.main_rgb_wall);
        areaRadio = (RadioButton) findViewById(R.id.main_rb_area);
        areaLayout = (LinearLayout) findViewById(R.id.main_ll_area);
        widthLengthLayout = (LinearLayout) findViewById(R.id.main_ll_width_length);
        tileWidthInput = (EditText) findViewById(R.id.main_et_tiles_width);
        tileLengthInput = (EditText) findViewById(R.id.main_et_tiles_length);
        boxInput = (EditText) findViewById(R.id.main_et_box);
        costInput = (EditText) findViewById(R.id.main_et_cost);
        areaInput = (EditText) findViewById(R.id.main_et_area);
        widthLengthWidthInput = (EditText) findViewById(R.id.main_width_length_et_width);
        widthLengthLengthInput = (EditText) findViewById(R.id.main_width_length_et_length);
        tileUnitSpinner = (Spinner) findViewById(R.id.main_sp_tiles_unit);
        areaUnitSpinner = (Spinner) findViewById(R.id.main_area_sp_unit);
        widthLengthUnitSpinner = (Spinner) findViewById(R.id.main_width_length_sp_tiles_unit);
        wallDetailsCard = (CardView) findViewById(R.id.main_cv_wall_details);
        calculationCard = (CardView) findViewById(R.id.main_cv_calculation);
        tileCountView = (TextView) findViewById(R.id.main_tv_tile);
        boxCountView = (TextView) findViewById(R.id.main_tv_box);
        costView = (TextView) findViewById(R.id.main_tv_cost);
        shareButton = (Button) findViewById(R.id.main_btn_share);
        clearButton = (Button) findViewById(R.id.main_btn_clear);
        packingInfoView = (TextView) findViewById(R.id.tvPackingInfo);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculation);

        // Both ad loads start before the views are bound. loadAdView still needs setContentView
        // first because it looks up the banner by id.
        loadInterstitialAd();

        loadAdView();

        // Must run before the visibility calls and listener registrations below, which dereference
        // the bound fields.
        bindViews();

        // Results, wall details and the share button start hidden. validateInputs later reveals
        // the wall details, and the calculate button or updateResultVisibility reveal the results.
        calculationCard.setVisibility(8);
        wallDetailsCard.setVisibility(8);
        shareButton.setVisibility(8);


        clearButton.setOnClickListener(new ClearClickListener());
        shareButton.setOnClickListener(new SaveClickListener());
        wallTypeGroup.setOnCheckedChangeListener(new WallTypeCheckListener());
        tileWidthInput.addTextChangedListener(new TileWidthWatcher());
        tileLengthInput.addTextChangedListener(new TileLengthWatcher());
        boxInput.addTextChangedListener(new BoxWatcher());
        costInput.addTextChangedListener(new CostWatcher());
        areaInput.addTextChangedListener(new AreaWatcher());
        widthLengthWidthInput.addTextChangedListener(new WidthLengthWidthWatcher());
        widthLengthLengthInput.addTextChangedListener(new WidthLengthLengthWatcher());
        widthLengthUnitSpinner.setOnItemSelectedListener(new WidthLengthUnitListener());
        tileUnitSpinner.setOnItemSelectedListener(new TileUnitListener());
        areaUnitSpinner.setOnItemSelectedListener(new AreaUnitListener());
        // When an interstitial is loaded it is shown, and its dismiss or failure callback opens
        // the packing info screen. Otherwise the screen opens directly.
        packingInfoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (interstitialAd != null) {
                    interstitialAd.show(CalculationActivity.this);
                } else openPackingInfo();
            }
        });

        findViewById(R.id.btnCalc).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in field order, and only the first failing field gets an error
                // message. The cost field is not checked by this button.
                if (!isValidDecimalInput(tileWidthInput)) {
                    tileWidthInput.setError("Enter valid Width");

                } else if (!isValidDecimalInput(tileLengthInput)) {
                    tileLengthInput.setError("Enter valid Length");

                } else if (boxInput.getText().toString().trim().length() <= 0) {
                    boxInput.setError("Enter valid No of Tiles");

                } else {
                    tileUnitIndex = tileUnitSpinner.getSelectedItemPosition();
                    // The width and length parse as nonzero numbers above. The box field takes
                    // digits only, so its text parses too.
                    calculateArea(Double.valueOf(tileWidthInput.getText().toString()),
                            Double.valueOf(tileLengthInput.getText().toString()),
                            Double.valueOf(boxInput.getText().toString()), tileUnitIndex);
                    // On API 30 and above the share button stays hidden after calculating, and up
                    // to API 29 it is shown.
                    if (android.os.Build.VERSION.SDK_INT > 29) {
                        shareButton.setVisibility(8);
                    } else
                        shareButton.setVisibility(0);

                    // The packing-info link is hidden while results are shown. ClearClickListener
                    // and the invalid branch of updateTileArea show it again.
                    packingInfoView.setVisibility(8);
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_share:
                shareApp(this);
                return true;
            case R.id.menu_rate:
                openRateApp(this);
                return true;
            case R.id.menu_privacy:
                openPrivacyPolicy(this);
                return true;
            // Opens a store search for the publisher's other apps. There is no fallback here,
            // unlike openRateApp.
            case R.id.menu_more_apps:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://search?q=pub:Example+Publisher")));
                return true;
            // Behaves like a tap on the packing-info link: it shows the interstitial when one is
            // loaded, otherwise it opens the screen directly.
            case R.id.menu_info:
                if (interstitialAd != null) {
                    interstitialAd.show(CalculationActivity.this);
                } else openPackingInfo();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sends plain text made of the app name and a Play Store link built from this package name,
     * leaving the choice of receiving app to the system.
     */
    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "Get Free " +
                context.getString(R.string.app_name) + " " + "https://play.google.com/store/apps/" +
                "details?id=" + context.getPackageName());
        intent.setType("text/plain");
        context.startActivity(intent);
    }

    public static void openRateApp(Context context) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" +
                context.getPackageName()));
        // NEW_TASK lets a non-activity Context start the store page, and CLEAR_TOP drops
        // activities above an existing instance of it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            context.startActivity(intent);
            return;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Opens the privacy policy document in whatever app handles https links.
     */
    public static void openPrivacyPolicy(Context context) {
        Intent browse = new Intent(Intent.ACTION_VIEW);
        browse.setData(Uri.parse("https://docs.google.com/document/d/" +
                "PRIVACY_POLICY_DOCUMENT_ID"));
        context.startActivity(browse);
    }

     /**
      * Switches which wall input row is visible and recalculates for the new mode.
      * computeTotalArea reads areaRadio to choose between the area value and the width times
      * length product.
      */
     public class WallTypeCheckListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.main_rb_area:
                    areaLayout.setVisibility(0);
                    widthLengthLayout.setVisibility(8);
                    break;
                case R.id.main_rb_width_length:
                    areaLayout.setVisibility(8);
                    widthLengthLayout.setVisibility(0);
                    break;
                default:
                    // An unknown id, such as -1 when the selection is cleared, changes nothing and
                    // skips the recalculation.
                    return;
            }
            recalculate();
        }
    }

     /**
      * The cast to long drops the digits after the second decimal instead of rounding, so 0.929
      * becomes 0.92 and -1.239 becomes -1.23.
      */
     public static double roundTwoDecimals(double d) {
        return ((long) (100.0d * d)) / 100.0d;
    }

   /**
    * Multiplies one tile's two sides by the tile count, converts the result to square inches, then
    * divides by 144 for square feet and by 1550 for square metres. Any unitIndex other than 0 or 1
    * leaves the previous squareFeet and squareMeters in place. The results are written into fields
    * that generatePdf reads later.
    */
   public final void calculateArea(double width, double height, double quantity, int unitIndex) {
        // Millimetres: 600 × 600 × 4 tiles gives 1,440,000 mm², which is about 2232.0 in², 15.50
        // ft² and 1.44 m².
        if (unitIndex == 0) {
            double areaMm = (width * height) * quantity ;
            double areaInch = (areaMm / 25.4) / 25.4;
            squareFeet = areaInch / 144.0D;
            squareMeters = areaInch / 1550D;
        } else if (unitIndex == 1) {
            double areaMm = (width * 25.4) * (height * 25.4) * quantity ;
            double areaInch = (areaMm / 25.4) / 25.4;
            squareFeet = areaInch / 144.0;
            squareMeters = areaInch / 1550;
        }
        calculationCard.setVisibility(0);
        TextView tvSqrFeet =  findViewById(R.id.tvSqrFoot);
        TextView tvSqrMeter =  findViewById(R.id.tvSqrMtr);

        // Html.fromHtml renders the sup and small tags, so the on-screen "2" is raised and
        // reduced.
        String squareFeetHtml = " :  " + String.format("%.2f", roundTwoDecimals(squareFeet))+ " " +
                "ft<sup><small>2</small></sup>";

            String squareMetersHtml = " :  " +String.format("%.2f", roundTwoDecimals(squareMeters))+ " " +
                    "m<sup><small>2</small></sup>";

        tvSqrFeet.setText(Html.fromHtml(squareFeetHtml));
        tvSqrMeter.setText(Html.fromHtml(squareMetersHtml));
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. "Yes" calls finishAffinity, which
     * finishes this activity and the ones below it in the task that share its affinity.
     */
    public final void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to close this application ?");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finishAffinity();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.setTitle("Exit ?");
        alert.show();
    }

    /**
     * Back never leaves the screen directly; it always asks through showExitDialog first.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Checks the tile size, box count and cost fields, plus the inputState flag. On failure it
     * hides the results and the share button. On success it only reveals the wall details card,
     * leaving the area and width/length fields to updateResultVisibility.
     */
    public boolean validateInputs() {
        if (inputState == 1 ||
                !(isValidDecimalInput(tileWidthInput) && isValidDecimalInput(tileLengthInput)
                        && isPositiveInteger(boxInput) && isPositiveInteger(costInput))) {
            calculationCard.setVisibility(8);
            shareButton.setVisibility(8);
            return false;
        } else {
            wallDetailsCard.setVisibility(0);
            return true;
        }
    }

    /**
     * Any nonzero int passes, including negative values. Text that is not an int, such as "1.5"
     * or a value beyond int range, returns false.
     */
    public boolean isPositiveInteger(EditText edittext) {
        try {
            // Integer.parseInt does not trim, so a value with surrounding spaces fails.
            return !TextUtils.isEmpty(edittext.getText()) &&
                    Integer.parseInt(edittext.getText().toString()) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Returns true for any non-empty text that parses to a nonzero double, negative values
     * included. Double.parseDouble trims whitespace and accepts forms such as "1e3", while "0" and
     * "0.00" return false.
     */
    public final boolean isValidDecimalInput(EditText editText) {
        if (!TextUtils.isEmpty(editText.getText())) {
            try {
                if (Double.parseDouble(editText.getText().toString()) != 0.0) {
                    return true;
                }
            } catch (NumberFormatException e) {
            }
        }
        return false;
    }


    /**
     * The banner loads once per onCreate with a default request.
     */
    public final void loadAdView() {
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Loads one interstitial for the ad unit in R.string.admob_inter. The load completes
     * asynchronously, so the field stays null until onAdLoaded runs.
     */
    public final void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.admob_inter), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        Log.d("TAG", "onAdFailedToLoad");
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // The field is set only after a successful load, and it is nulled again in
                        // onAdShowedFullScreenContent(). That makes each loaded object single-use; openPackingInfo starts a
                        // new load when the field is null.
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d("TAG", "The ad was dismissed.");
                                // Both onAdDismissedFullScreenContent and onAdFailedToShowFullScreenContent open PackingInfoActivity, so the info screen is
                                // reached whether or not the ad displays.
                                openPackingInfo();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.d("TAG", "The ad failed to show.");
                                // The same action as a dismissal, so the user still reaches the
                                // info screen when the ad cannot display.
                                openPackingInfo();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                interstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }
                        });

                    }
                });
    }

    /**
     * Index 0 multiplies each side by 10, and index 1 takes the plain product. Any other index, or
     * a failed validation, leaves areaPerBox at its previous value.
     */
    public void updateTileArea() {
        if (validateInputs()) {
            tileUnitIndex = tileUnitSpinner.getSelectedItemPosition();
            if (tileUnitIndex == 0) {
                // For example, a 60 by 60 entry at index 0 gives 600 × 60 × 10 = 360,000.
                areaPerBox = (tileWidth * 10.0) * tileLength * 10.0;
            } else if (tileUnitIndex == 1) {
                areaPerBox = tileWidth * tileLength;
            }
        } else {
            calculationCard.setVisibility(8);
            shareButton.setVisibility(8);
            packingInfoView.setVisibility(0);
        }
    }

    /**
     * The order matters: areaPerBox and totalArea must be fresh before the divisions. All steps
     * run even when validation fails, and updateResultVisibility then hides the card.
     */
    public void recalculate() {
        updateTileArea();
        computeTotalArea();
        // Worked case: totalArea 9,290,304 over areaPerBox 360,000 is 25.8, so 26 tiles. With 4
        // tiles per box that is 6.5, so 7 boxes, and at a cost of 500 per box the total is 3500.
        tilesNeeded = Math.ceil(totalArea / areaPerBox);
        try {
            boxesNeeded = Math.ceil(tilesNeeded / tilesPerBox);
        } catch (ArithmeticException e) {
            boxesNeeded = 0.0;
        }
        totalCost = boxesNeeded * costPerBox;
        updateResultVisibility();
        updateResultViews();
    }

    /**
     * In area mode both the card and the share button appear once the area parses. In width/length
     * mode only the card appears, and the share button keeps its current state.
     */
    public void updateResultVisibility() {
        if (inputState == 1 || !validateInputs()) {
            calculationCard.setVisibility(8);
            shareButton.setVisibility(8);
        } else if (areaRadio.isChecked()) {
            if (isValidDecimalInput(areaInput)) {
                calculationCard.setVisibility(0);
                shareButton.setVisibility(0);
            }
        } else if (isValidDecimalInput(widthLengthLengthInput) &&
                isValidDecimalInput(widthLengthWidthInput)) {
            calculationCard.setVisibility(0);
        }
    }

    /**
     * tilesNeeded and boxesNeeded are already whole after Math.ceil, so "%.0f" prints them without
     * decimals.
     */
    public void updateResultViews() {
        tileCountView.setText(String.format("%.0f", tilesNeeded));
        boxCountView.setText("" + String.format("%.0f", boxesNeeded));
        // "##.###" has no grouping and at most three fraction digits, so 3500.0 prints as "3500"
        // and 12.3456 as "12.346".
        costView.setText("" + new DecimalFormat("##.###").format(totalCost));
    }

    // Converts the wall area from the selected unit to square millimetres.
    public final void computeTotalArea() {
        // When validation fails, or the spinner position is outside 0 to 3, totalArea keeps its
        // previous value.
        if (validateInputs()) {
            int unitPosition;
            if (areaRadio.isChecked()) {
                unitPosition = areaUnitSpinner.getSelectedItemPosition();
                if (unitPosition == 0) {
                    // The factors are the square millimetres in a square foot, square metre,
                    // square yard and square inch. For example, 100 at position 0 becomes
                    // 9,290,304.
                    totalArea = areaValue * 92903.04;
                } else if (unitPosition == 1) {
                    totalArea = areaValue * 1000000.0;
                } else if (unitPosition == 2) {
                    totalArea = areaValue * 836127.36;
                } else if (unitPosition == 3) {
                    totalArea = areaValue * 645.16;
                }
            } else {
                // The same factors apply to the wall's width times length product.
                unitPosition = widthLengthUnitSpinner.getSelectedItemPosition();
                if (unitPosition == 0) {
                    totalArea = (wallWidth * wallLength) * 92903.04;
                } else if (unitPosition == 1) {
                    totalArea = (wallWidth * wallLength) * 1000000.0;
                } else if (unitPosition == 2) {
                    totalArea = (wallWidth * wallLength) * 836127.36;
                } else if (unitPosition == 3) {
                    totalArea = (wallWidth * wallLength) * 645.16;
                }
            }
        }
    }

    /**
     * Starts a fresh ad load when none is ready, so a later tap can show an interstitial, then
     * opens the info screen at once.
     */
    public final void openPackingInfo() {
        if (interstitialAd == null)
            loadInterstitialAd();
        Intent intent = new Intent(CalculationActivity.this, PackingInfoActivity.class);
        startActivity(intent);
    }

    public class ClearClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            tileWidthInput.requestFocus();
            tileWidthInput.setCursorVisible(true);
            // Clearing text fires that field's watcher, which sets an error and sets inputState to
            // 1. Each setError(null) right after a clear removes that message again.
            widthLengthLengthInput.getText().clear();
            widthLengthLengthInput.setError(null);
            widthLengthWidthInput.getText().clear();
            widthLengthWidthInput.setError(null);
            boxInput.getText().clear();
            boxInput.setError(null);
            costInput.getText().clear();
            costInput.setError(null);
            areaInput.getText().clear();
            areaInput.setError(null);
            tileLengthInput.getText().clear();
            tileLengthInput.setError(null);
            tileWidthInput.getText().clear();
            tileWidthInput.setError(null);
            // Hides the cards and shows the packing link again. The watchers fired by the clears
            // have already hidden the share button.
            wallDetailsCard.setVisibility(8);
            calculationCard.setVisibility(8);
            packingInfoView.setVisibility(0);
        }
    }

     /**
      * On every keystroke it parses the width into tileWidth and recalculates. On invalid text it
      * marks the field, hides the results, sets inputState to 1 and zeroes areaPerBox.
      */
     public class TileWidthWatcher implements TextWatcher {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (isValidDecimalInput(tileWidthInput)) {
                tileWidth = Double.parseDouble(tileWidthInput.getText().toString());
                inputState = 0;
                validateInputs();
                recalculate();
                return;
            }
            tileWidthInput.setError("Enter valid width");
            calculationCard.setVisibility(8);
            shareButton.setVisibility(8);
            inputState = 1;
            areaPerBox = 0.0;
        }
    }

     /**
      * Mirrors TileWidthWatcher for the tile length, zeroing areaPerBox on invalid text.
      */
     public class TileLengthWatcher implements TextWatcher {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (isValidDecimalInput(tileLengthInput)) {
                tileLength = Double.parseDouble(tileLengthInput.getText().toString());
                inputState = 0;
                validateInputs();
                recalculate();
                return;
            }
            tileLengthInput.setError("Enter valid length");
            calculationCard.setVisibility(8);
            shareButton.setVisibility(8);
            inputState = 1;
            areaPerBox = 0.0;
        }
    }

     /**
      * Valid whole-number text sets tilesPerBox and recalculates. On invalid text tilesPerBox
      * keeps its last value and the results are hidden.
      */
     public class BoxWatcher implements TextWatcher {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (isPositiveInteger(boxInput)) {
                inputState = 0;
                tilesPerBox = Integer.parseInt(boxInput.getText().toString());
                validateInputs();
                recalculate();
                return;
            }
            inputState = 1;
            calculationCard.setVisibility(8);
            shareButton.setVisibility(8);
            boxInput.setError("Enter box");
        }
    }

   /**
    * Valid whole-number text sets costPerBox and recalculates. On invalid text costPerBox keeps
    * its last value.
    */
   public class CostWatcher implements TextWatcher {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (isPositiveInteger(costInput)) {
                inputState = 0;
                costPerBox = Integer.parseInt(costInput.getText().toString());
                validateInputs();
                recalculate();
                return;
            }
            inputState = 1;
            calculationCard.setVisibility(8);
            shareButton.setVisibility(8);
            costInput.setError("Enter Cost");
        }
    }

     /**
      * Parses the direct wall area into areaValue, which computeTotalArea reads only while the
      * area radio button is checked. Invalid text zeroes it and hides the results.
      */
     public class AreaWatcher implements TextWatcher {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (isValidDecimalInput(areaInput)) {
                areaValue = Double.parseDouble(areaInput.getText().toString());
                inputState = 0;
                recalculate();
                return;
            }
            areaInput.setError("Enter valid sq. Area");
            calculationCard.setVisibility(8);
            shareButton.setVisibility(8);
            inputState = 1;
            areaValue = 0.0;
        }
    }

     /**
      * Parses the wall width used in width/length mode. Invalid text zeroes wallWidth and hides
      * the results.
      */
     public class WidthLengthWidthWatcher implements TextWatcher {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (isValidDecimalInput(widthLengthWidthInput)) {
                wallWidth = Double.parseDouble(widthLengthWidthInput.getText().toString());
                inputState = 0;
                recalculate();
                return;
            }
            widthLengthWidthInput.setError("Enter valid width");
            calculationCard.setVisibility(8);
            shareButton.setVisibility(8);
            inputState = 1;
            wallWidth = 0.0;
        }
    }

     /**
      * Parses the wall length for width/length mode, with the same invalid-input handling as the
      * width watcher.
      */
     public class WidthLengthLengthWatcher implements TextWatcher {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (isValidDecimalInput(widthLengthLengthInput)) {
                wallLength = Double.parseDouble(widthLengthLengthInput.getText().toString());
                inputState = 0;
                recalculate();
                return;
            }
            widthLengthLengthInput.setError("Enter valid length");
            calculationCard.setVisibility(8);
            shareButton.setVisibility(8);
            inputState = 1;
            wallLength = 0.0;
        }
    }

     /**
      * Starts the permission check and PDF build, and prints any exception thrown while doing so.
      */
     public class SaveClickListener implements View.OnClickListener {

        public void onClick(View v) {
            try {
                requestStoragePermission();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

     /**
      * A new area unit changes the factor computeTotalArea uses, so the totals are recomputed.
      */
     public class AreaUnitListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            recalculate();
        }

        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

     public class WidthLengthUnitListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            recalculate();
        }

        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

     /**
      * recalculate rereads the tile unit in updateTileArea. The square-feet and square-metre
      * figures change only through the calculate button.
      */
     public class TileUnitListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            recalculate();
        }

        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }
}
