/*
 * Runs the QR scanner inside ScanActivity and turns a scanned table code into the launch of the
 * next screen. onCreateView copies the user ID and birth day from the host and asks for camera
 * permission; onResume starts the camera with this fragment as result handler, and onPause stops
 * it. Each decoded code goes through handleResult to GetQRTable on a new thread, which checks
 * connectivity and then either recognises a 'Master' code or looks the table up through
 * DataBaseConnection. For a looked-up table it checks the venue's opening hours unless the user is
 * an admin of that venue. It then starts MainActivity (birth day known) or AfterScanActivity
 * (birth day 0) and finishes the host. Every path posts resumeCameraPreview so the scanner decodes
 * again.
 */
package com.example.order2drink.ui.scan;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.example.order2drink.Activities.AfterScanActivity;
import com.example.order2drink.Activities.MainActivity;
import com.example.order2drink.Activities.ScanActivity;
import com.example.order2drink.Connection.Connectivity;
import com.example.order2drink.Connection.DataBaseConnection;
import com.example.order2drink.Models.Horeca;
import com.example.order2drink.Models.KaartItem;
import com.example.order2drink.Models.Tafel;
import com.example.order2drink.R;
import com.example.order2drink.Utils.Common;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.Calendar;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScanFragment extends Fragment implements ZXingScannerView.ResultHandler{

    private ScanViewModel scanViewModel;
    private ScanActivity scanActivity;
    /**
     * Zero means no birth day is known; this value decides whether a scan leads to MainActivity or
     * to AfterScanActivity.
     */
    private int geboorteDag = 0;
    private int gebruikersID = 0;
    /**
     * The last result passed to handleResult, compared by reference rather than by text to spot a
     * repeat delivery of the same Result object.
     */
    private Result prevResult;

    /**
     * Request code passed with the camera permission request.
     */
    private static final int REQUEST_CAMERA = 0;
    private ZXingScannerView mScannerView;

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        scanViewModel =
                ViewModelProviders.of(this).get(ScanViewModel.class);
        View root = inflater.inflate(R.layout.fragment_scan, container, false);

        scanActivity = (ScanActivity) getActivity();
        // Without a ScanActivity host both values stay 0.
        if (scanActivity != null) { gebruikersID = scanActivity.gebruikersID; geboorteDag = scanActivity.geboorteDag; }

        mScannerView = (ZXingScannerView) root.findViewById(R.id.zxscan);
        // mayUseCamera also starts the permission request, so this alert appears together with the
        // system dialog or the rationale snackbar whenever permission is not yet granted.
        if(!mayUseCamera()){
            Common.ShowAlert(getContext(), "Geef 'GeAcht' toestemming om je camera te gebruiken voor het scannen van de QR Code", null);
        }
        return root;
    }

    /**
     * Returns false whenever permission is still missing, even when a request has just been made,
     * because the user's answer arrives asynchronously.
     */
    private boolean mayUseCamera(){
        // Before Android M the permission is granted at install; from M on it must be granted, otherwise ask for it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || scanActivity.checkSelfPermission(Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        // True after the user has denied once without choosing not to be asked again; the
        // indefinite snackbar then explains the camera use, and only its OK action makes the
        // request.
        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            Snackbar.make(mScannerView, "Deze app maakt gebruik van de camera om de barcode op te tafel te kunnen scannen. De camera wordt na het scannen niet meer ingeschakeld.",
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok, v -> requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA)).show();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment so decoded codes arrive in handleResult; the camera runs only
        // while the fragment is resumed, paired with stopCamera in onPause.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
        mScannerView.setAutoFocus(true);

        // Access level 4 accounts get a hidden test entry. The tap counter resets on each resume,
        // the fifth tap builds a fixed test table with an empty item list and the code
        // "1-TestDBUser-1a" and routes it like a real scan, and later taps do nothing until the
        // next reset.
        if (Common.account != null && Common.account.Accesslevel == 4) {
            count = 0;

            // Tapping the scanner five times opens a test table
            mScannerView.setOnClickListener(view -> {
                if (++count == 5) {

                    ArrayList<KaartItem> ki = new ArrayList<>();
                    Tafel t = new Tafel(1, 1, "1", "a", ki, "1-TestDBUser-1a", 0);

                    if (geboorteDag != 0) {
                        Intent intent = new Intent(scanActivity, MainActivity.class);
                        intent.putExtra("account", scanActivity.account);
                        intent.putExtra("deviceID", scanActivity.deviceID);
                        intent.putExtra("tafel", t);
                        scanActivity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(scanActivity, AfterScanActivity.class);
                        intent.putExtra("account", scanActivity.account);
                        intent.putExtra("deviceID", scanActivity.deviceID);
                        intent.putExtra("tafel", t);
                        scanActivity.startActivity(intent);
                    }
                    scanActivity.finish();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    /**
     * Tap counter for the test entry; onResume and the click listener both run on the UI thread.
     */
    private int count;

    /**
     * A repeat of the same Result object is dropped when its text has no '-' or its second '-'
     * part is not a number; any other result, new or repeated, goes to GetQRTable and becomes
     * prevResult. Example: a repeated '12-Master' is dropped because 'Master' fails the number
     * pattern, while a repeated '12-5' is processed again.
     */
    @Override
    public void handleResult(final Result result) {

        if (prevResult != null && prevResult == result) {
            if (!result.getText().contains("-")) return;
            if (!result.getText().split("-")[1].matches("-?\\d+(\\.\\d+)?")) return;
        }

        // A null result skips the lookup but is still stored as prevResult.
        if (result!=null) {
            GetQRTable(result.getText(), result);
        }

        prevResult = result;
    }

    /**
     * Runs on a new thread because GetTafel does network I/O; all UI work inside is posted with
     * runOnUiThread.
     */
    private void GetQRTable(final String scannedQRCode, final Result result) {
        new Thread(() -> {
            // Codes without '-' launch nothing, and only the final preview resume runs.
            if (scannedQRCode.contains("-")) {
                if (!Connectivity.isConnected(scanActivity)) {
                    scanActivity.runOnUiThread(() -> { Toast.makeText(scanActivity, "U heeft momenteel geen internet verbinding, probeer het later opnieuw!", Toast.LENGTH_LONG).show(); });
                }else{
                    // A code whose second '-' part is exactly 'Master' needs no database lookup:
                    // the venue ID is the leading number, taken after '#' when one is present.
                    // Example: 'x#7-Master' and '7-Master' both give 7; a non-numeric prefix
                    // throws NumberFormatException on this thread.
                    if (scannedQRCode.split("-")[1].equals("Master")) {
                        int horecaID = 0;
                        if (scannedQRCode.contains("#")) {
                            horecaID = Integer.parseInt(scannedQRCode.split("#")[1].split("-")[0]);
                        } else
                            horecaID = Integer.parseInt(scannedQRCode.split("-")[0]);
                        ArrayList<KaartItem> ki = new ArrayList<>();
                        // A master table has ID 0 and empty name fields and carries the scanned
                        // code; Common.IsMaster is set globally and is not cleared here.
                        Tafel t = new Tafel(0, horecaID, "", "", ki, scannedQRCode, 0);
                        Common.IsMaster = true;

                        if (geboorteDag != 0) {
                            Intent intent = new Intent(scanActivity, MainActivity.class);
                            intent.putExtra("account", scanActivity.account);
                            intent.putExtra("deviceID", scanActivity.deviceID);
                            intent.putExtra("tafel", t);
                            scanActivity.startActivity(intent);
                        } else {
                            Intent intent = new Intent(scanActivity, AfterScanActivity.class);
                            intent.putExtra("account", scanActivity.account);
                            intent.putExtra("deviceID", scanActivity.deviceID);
                            intent.putExtra("tafel", t);
                            scanActivity.startActivity(intent);
                        }
                        scanActivity.finish();
                    } else {
                        // Only the text after the first '#', up to any second '#', is sent to
                        // GetTafel; for example 'prefix#12-3a' looks up '12-3a'.
                        String myQRCode = scannedQRCode;

                        if (scannedQRCode.contains("#")) {
                            String[] split = scannedQRCode.split("#");
                            myQRCode = split[1];
                        }

                        Tafel tafel = DataBaseConnection.GetTafel(myQRCode);

                        if (tafel != null) {
                            // A NoLogin table only confirms that the code is valid: a toast is
                            // shown, scanning resumes and nothing is launched.
                            if (tafel.NoLogin) {
                                scanActivity.runOnUiThread(() -> {
                                    Toast.makeText(scanActivity, "De gescande QR-Code is geldig!", Toast.LENGTH_LONG).show();
                                    mScannerView.resumeCameraPreview(ScanFragment.this);
                                });
                                return;
                            } else {
                                Horeca myHoreca = null;
                                boolean adminOfHoreca = false;
                                // Finds the table's venue by ID in the cached Common.horecas list;
                                // myHoreca stays null when the venue is not cached.
                                for (Horeca h : Common.horecas) {
                                    if (h.ID.equals(tafel.HorecaID)) {
                                        myHoreca = h;
                                        break;
                                    }
                                }
                                // adminOfHoreca becomes true only for an access level 3 account
                                // whose Horecas list contains myHoreca, and such users skip the
                                // opening-hours check.
                                if (Common.account != null) {
                                    if (Common.account.Accesslevel != 4) {
                                        if (Common.account.Accesslevel == 3) {
                                            //Admin
                                            if (Common.account.Horecas.contains(myHoreca)) {
                                                //Mag inloggen
                                                adminOfHoreca = true;
                                            }
                                        }
                                    }
                                }
                                // The hours check runs only when the venue is cached and its
                                // StartTijd is not 'none'; otherwise the user gets in at any time.
                                if (!adminOfHoreca) {
                                    //Niet admin of gebruiker
                                    //Nagaan of kroeg geopend is
                                    if (myHoreca != null && !myHoreca.StartTijd.equals("none")) {
                                        Calendar calendar = Calendar.getInstance();
                                        // Times are compared as minutes since midnight in the
                                        // device's time zone; for example 14:30 gives 870.
                                        int currentTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
                                        // StartTijd and EindTijd are parsed as 'H:mm'; a value
                                        // without ':' or with non-numeric parts throws on this
                                        // thread.
                                        int startTime = (Integer.parseInt(myHoreca.StartTijd.split(":")[0]) * 60) + Integer.parseInt(myHoreca.StartTijd.split(":")[1]);
                                        int eindTime = (Integer.parseInt(myHoreca.EindTijd.split(":")[0]) * 60) + Integer.parseInt(myHoreca.EindTijd.split(":")[1]);
                                        // Opening hours may run past midnight
                                        boolean isOpen = startTime <= eindTime
                                                ? currentTime >= startTime && currentTime <= eindTime
                                                : currentTime >= startTime || currentTime <= eindTime;
                                        // Example: hours of 22:00 to 02:00 give start 1320 and end
                                        // 120, so the wrap-around rule applies and 01:00 (60)
                                        // counts as open while 12:00 (720) is closed; both bounds
                                        // are inclusive.
                                        if (isOpen) {
                                            //Kan binnen

                                        } else {
                                            //Kan niet binnen
                                            scanActivity.runOnUiThread(() -> { Common.ShowAlert(scanActivity, "De kroeg is nog niet open!", null); });
                                            // The alert and the preview resume are posted as two
                                            // tasks, and the thread then returns before any launch
                                            // code.
                                            scanActivity.runOnUiThread(() -> { mScannerView.resumeCameraPreview(ScanFragment.this); });
                                            return;
                                        }
                                    }
                                }

                                //Kroeg is open
                                if (geboorteDag != 0) {
                                    // A known (non-zero) birth day goes straight to MainActivity
                                    // and 0 goes to AfterScanActivity; both receive the account,
                                    // the device ID and the table returned by GetTafel.
                                    Intent intent = new Intent(scanActivity, MainActivity.class);
                                    intent.putExtra("account", scanActivity.account);
                                    intent.putExtra("deviceID", scanActivity.deviceID);
                                    intent.putExtra("tafel", tafel);
                                    scanActivity.startActivity(intent);
                                } else {
                                    Intent intent = new Intent(scanActivity, AfterScanActivity.class);
                                    intent.putExtra("account", scanActivity.account);
                                    intent.putExtra("deviceID", scanActivity.deviceID);
                                    intent.putExtra("tafel", tafel);
                                    scanActivity.startActivity(intent);
                                }
                                // Finishing the host keeps back navigation from returning to the
                                // scanner; the thread still falls through to the final resume
                                // post.
                                scanActivity.finish();
                            }

                        } else {
                            // For an unknown code, scanning resumes and prevResult is set again on
                            // the UI thread.
                            scanActivity.runOnUiThread(() -> {
                                // Op de of andere manier is de barcode fout, schakel camera opnieuw in
                                mScannerView.resumeCameraPreview(ScanFragment.this);
                                prevResult = result;
                            });
                        }
                    }
                }
            }
            // Reached on every path except the two early returns, which post their own resume.
            scanActivity.runOnUiThread(() -> { mScannerView.resumeCameraPreview(ScanFragment.this); });
        }).start();
    }
}
