/*
 * Runs a tuner screen: it loads saved preferences, turns the selected tuning into per-string
 * target frequencies, starts audio analysis once recording permission is held, and then refreshes
 * the display every 100 ms. Each target pitch is a semitone offset applied to a calibration pitch.
 * The result goes into mFrequencySet, and the Hz gap to the next semitone goes into
 * mFrequencyDiffSet. Each refresh copies the selected string's target into the tuner, compares the
 * tuner's detected first harmonic with it, and drives the marker needle, the in-tune state and a
 * text command. onPause stops the refresh loop and withholds the recorder thread's permit;
 * onResume reloads settings, recomputes frequencies and restarts both. Banner and interstitial ads
 * are set up unless they are disabled in preferences.
 */
package com.ralsafen.baglamatuner;

import static java.lang.Math.pow;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralsafen.appresources.Globals;
import com.ralsafen.lib.apputilities.AppRater;
import com.ralsafen.lib.apputilities.NoteNamingFunctions;

import java.util.Locale;

public class MainActivity extends AppCompatActivity implements Globals {
    // Uygulamanın ön planda olup olmadığını belirten bayrak.
    private boolean activityInForeground = true;

    // Arayüz fragmentleri
    private TopFragment fragmentTop;
    private NeckFragment fragmentNeck;
    private MarkerFragment fragmentMarker;

    /**
     * Audio analyser shared with the refresh loop: SetTargetFrequency writes its mTargetFrequency,
     * and every refresh reads its mFirstHarmonic, where 0 is treated as no reading.
     */
    private TunerCls tuner;
    /**
     * 0 means no string is chosen; values 1 to 6 select array slot mSelectedString - 1.
     * Out-of-range values are reset to 0 on the next refresh.
     */
    public int mSelectedString;         // Seçili olan telin numarası.

    public boolean mAutoModeOn = false; // Otomatik mod etkin mi ?
    public boolean mPlayCnt = true;     // Sürekli çalma bayrağı.
    public boolean mAdsDisabled = false;    // Reklamları devre dışı bırakma bayrağı.
    public boolean mTuningsEnabled = false;  // Farklı entonasyonları etkinleştirme bayrağı.

    // Her bir teli akortlanmış hale getirecek örnek frekansları veren dizi.
    private int mCalibrationFrequency = 440;                                  //Varsayılan kalibrasyon frekansı.
    /**
     * Entries below numOfStrings are replaced by updateFrequencies in onCreate, before the refresh
     * loop starts; slot i holds the target for string i + 1.
     */
    public double mFrequencySet[] = {82.4f,110,146.83f,196,247,329.6f};
    /**
     * Per string, the Hz distance from the target up to the next semitone; it scales both the
     * needle angle and the in-tune tolerance.
     */
    public double mFrequencyDiffSet[] = {5,5.5,8,12,14,19};  // Frekans farkları.
    // Kullanıcı tanımlı entonasyon tanımlamaları.
    private String mCustomTuningName = "Custom Tuning";
    /**
     * Semitone offsets from the calibration pitch, read in loadUserSettings; at 440 Hz the default
     * -29 gives 440 * 2^(-29/12) ≈ 82.4 Hz.
     */
    private int mCustomTuningFreqs[] = new int[6];
    private boolean mCustomTuningSelected = false;

    // Kullanıcı komutlarını içeren metinler.
    private String strLooseString = "";
    private String strTightenString = "";
    private String strSelectString = "";
    private String strStringthTooTight = "";
    String noteNames[] = {"E","A","D","G","B","E"};
    /**
     * Semitone gap of the selected string, refreshed by SetTargetFrequency on every pass; it stays
     * 5.0 while no string is selected.
     */
    float fdiff=0;

    // Kullanıcı ayarlarını yüklerken kullanılacak değişkenler.
    private boolean firstStart = true;
    /**
     * Built during activity construction on the main thread, so posted runnables run on the UI
     * thread.
     */
    Handler uiUpdateHandler = new Handler();
    /**
     * Each run calls updateUi, which posts this same runnable again while the activity is in the
     * foreground, forming the 100 ms refresh loop.
     */
    Runnable uiUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            updateUi();
        }
    };
    /**
     * Set only by the permission result callback; it stays false when the permission was already
     * held at startup, in which case processing starts straight from initialize.
     */
    public boolean mRecordingPermitted = false;

    private String[] orderNameList;
    private String[] string1NoteNameList;
    private String[] string2NoteNameList;
    private String[] string3NoteNameList;
    private String[] string4NoteNameList;
    private String[] string5NoteNameList;
    private String[] string6NoteNameList;

    /**
     * Index of the note-naming style passed to NoteNamingFunctions; limitSelectedNoteNaming keeps
     * it below numOfNoteNamings.
     */
    private int mNoteNaming = 0;

    /**
     * Index into the tuning resource arrays; an out-of-range saved value is reset to 0 before it
     * is used.
     */
    public int mSelectedTuning = 0;
    private int numOfStrings = 6;

    private FirebaseAnalytics mFirebaseAnalytics;

    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    static final String TAG = "CRASH";
    static final String TAG2 = "FUNC";

    SharedPreferences mSharedPref;
    SharedPreferences.Editor mEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppRater.app_launched(this, "com.ralsafen.baglamatuner", getString(R.string.app_name));

        tuner = new TunerCls(this);
        // Mode 0 is Context.MODE_PRIVATE; the single editor is shared by loadUserSettings and the
        // interstitial counter.
        mSharedPref = getSharedPreferences("File1", 0);
        mEditor = mSharedPref.edit();

        // Must be read before updateFrequencies, whose loop runs over this many strings.
        numOfStrings = getResources().getInteger(R.integer.numOfStrings);
        loadUserSettings();

        // UI Elemanlarını bulur ve başlatır.
        initialize();

        //  Telleri akortlandırmak üzere gerekli işlemleri gerçekleştirir.
        updateFrequencies();

        //  Arayüz güncelleme işlemlerini başlatır.
        uiUpdateRunnable.run();
    }

    // Kullanıcı ayarlarını yükler.
    private void loadUserSettings() {
        // Kullanıcı tanımlı akort adını ve frekansları yükler.
        mCustomTuningSelected = mSharedPref.getBoolean(getResources().getString(R.string.savedparamCustomTuningSelected), false);
        mCustomTuningName = mSharedPref.getString(getResources().getString(R.string.savedparamCustomTuningName), getString(R.string.customTuningName));
        mCustomTuningFreqs[0] = mSharedPref.getInt(getResources().getString(R.string.savedparamCustomTuningString1Freq), -29);
        mCustomTuningFreqs[1] = mSharedPref.getInt(getResources().getString(R.string.savedparamCustomTuningString2Freq), -24);
        mCustomTuningFreqs[2] = mSharedPref.getInt(getResources().getString(R.string.savedparamCustomTuningString3Freq), -19);
        mCustomTuningFreqs[3] = mSharedPref.getInt(getResources().getString(R.string.savedparamCustomTuningString4Freq), -14);
        mCustomTuningFreqs[4] = mSharedPref.getInt(getResources().getString(R.string.savedparamCustomTuningString5Freq), -10);
        mCustomTuningFreqs[5] = mSharedPref.getInt(getResources().getString(R.string.savedparamCustomTuningString6Freq), -5);

        // Seçilen entonasyonu yükler ve sınırlar.
        mSelectedTuning = mSharedPref.getInt(getResources().getString(R.string.savedparamSelectedTuning), 0);
        // Keeps a stale or corrupt saved index from reaching the resource arrays that
        // updateFrequencies indexes with it.
        limitSelectedTuning();

        // Kalibrasyon frekansını yükler ve sınırlar.
        mCalibrationFrequency = mSharedPref.getInt(getResources().getString(R.string.savedparamCalibrationFrequency), 440);
        limitCalibrationFrequency();

        // Sürekli oynatma, reklam devre dışı bırakma ve mod etkinleştirme gibi diğer ayarları yükler.
        mPlayCnt = mSharedPref.getBoolean(getResources().getString(R.string.savedparamPlayContinuously), false);
        mAdsDisabled = mSharedPref.getBoolean(getResources().getString(R.string.savedparamAdsDisabled), false);
        mTuningsEnabled = mSharedPref.getBoolean(getResources().getString(R.string.savedparamModesEnabled), false);

        // Uygulama için kullanıcı dilini belirler ve notaların adlandırılması için uygun ayarları yapar.
        firstStart = mSharedPref.getBoolean(getResources().getString(R.string.savedparamFirstStart), true);
        // Only on the first launch is the naming style picked from the device language, e.g. "de"
        // gives 1 and "tr" gives 2, and any unlisted language gives 0. firstStart is then saved as
        // false, so later launches take the else branch and read the stored value.
        if (firstStart) {
            firstStart = false;
            final Locale lang = Locale.getDefault(); // User device set language.
            String l = lang.getLanguage();

            if (l.equals("en")) {
                mNoteNaming = 0;
            } else if (l.equals("tr") || l.equals("fr") || l.equals("es") || l.equals("pt")) {
                mNoteNaming = 2;
            } else if (l.equals("de")) {
                mNoteNaming = 1;
            } else if (l.equals("ru")) {
                mNoteNaming = 3;
            } else if (l.equals("ja")) {
                mNoteNaming = 4;
            } else if (l.equals("el")) {
                mNoteNaming = 5;
            } else if (l.equals("ko")) {
                mNoteNaming = 6;
            } else if (l.equals("ar")) {
                mNoteNaming = 7;
            } else {
                mNoteNaming = 0;
            }

            mEditor.putBoolean(getResources().getString(R.string.savedparamFirstStart), firstStart);
            mEditor.putInt(getResources().getString(R.string.savedparamNoteNaming), mNoteNaming);
            // commit writes synchronously, so the cleared flag and the chosen style are stored
            // before onResume calls this method again.
            mEditor.commit();
        } else {
            mNoteNaming = mSharedPref.getInt(getResources().getString(R.string.savedparamNoteNaming), 0);
            limitSelectedNoteNaming();
        }
    }

    // Kalibrasyon frekansını sınırlar. Yükleme esnasında
    private void limitCalibrationFrequency() {
        // Accepts 380 to 480 Hz inclusive; a saved 500, for example, is replaced by 440.
        if (mCalibrationFrequency > 440 + 40 || mCalibrationFrequency < 440 - 60) {
            mCalibrationFrequency = 440;  // 440Hz = A4  Default calibration frequency in Hz.
        }
    }

    // Seçili akortu sınırlar.
    private void limitSelectedTuning() {
        // numOfTunings must match the length of the tuning resource arrays indexed by
        // mSelectedTuning.
        if (mSelectedTuning >= getResources().getInteger(R.integer.numOfTunings) || mSelectedTuning < 0) {
            mSelectedTuning = 0;
        }
    }

    // Seçili nota adlandırmasını sınırlar.
    private void limitSelectedNoteNaming() {
        if (mNoteNaming >= getResources().getInteger(R.integer.numOfNoteNamings) || mNoteNaming < 0) {
            mNoteNaming = 0;
        }
    }

    // Genel ayarları yükler.
    private void initialize() {

        // The fragments must be found here, before updateFrequencies and updateUi dereference
        // them.
        fragmentTop = (TopFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentTop);
        fragmentNeck = (NeckFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentNeck);
        fragmentMarker = (MarkerFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentMarker);



        strLooseString = getResources().getString(R.string.strLooseString);
        strTightenString = getResources().getString(R.string.strTightenString);
        strSelectString = getResources().getString(R.string.strSelectString);
        strStringthTooTight = getResources().getString(R.string.strStringthTooTight);

        // Uyku kontrolünü YOK sayar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // updateFrequencies reads orderNameList and the three per-string name lists loaded here,
        // each indexed by mSelectedTuning.
        initializeLists();

        // Kayıt yapma izni kontrol edilir.
        String[] mPermissions = {Manifest.permission.RECORD_AUDIO};
        // Without permission the request is sent and processing waits for
        // onRequestPermissionsResult. Below API 23 hasPermission already returns true, so the
        // inner version check only guards the request call.
        if (!hasPermission(mPermissions[0])) {
            if (Build.VERSION.SDK_INT >= 23) {
                PermissionHelper.requestPermission(this, mPermissions, 200);
            }
        } else {
            tuner.startProcessing();
        }
        if (!mAdsDisabled) {
            setupAd();
        }
    }

    // Glob listelerini başlatır.
    private void initializeLists() {
        orderNameList = getResources().getStringArray(R.array.orderNameList);
        string1NoteNameList = getResources().getStringArray(R.array.string1NoteNameList);
        string2NoteNameList = getResources().getStringArray(R.array.string2NoteNameList);
        string3NoteNameList = getResources().getStringArray(R.array.string3NoteNameList);
    }

    // Akortlanmış hale getirecek frekansları seçilen eğene göre belirler ve Ui ı günceller.
    private void updateFrequencies() {
        // The typed array yields the resource id of the string array for the selected tuning; it
        // is recycled as soon as that id has been read.
        TypedArray tuneSet = getResources().obtainTypedArray(R.array.frequencies);
        String mFrequencyTuning[] = getResources().getStringArray(tuneSet.getResourceId(mSelectedTuning, 0));
        tuneSet.recycle();
        // Ratio of one equal-tempered semitone, about 1.0595; raising it to an offset n multiplies
        // the calibration pitch by 2^(n/12).
        double pow = pow(2,1.0/12);
        for (int i = 0; i < numOfStrings; i++) {
            // Each resource entry is parsed as a semitone offset from the calibration pitch, not
            // as a frequency in Hz.
            double freq = Double.parseDouble(mFrequencyTuning[i]);

            // Custom mode maps the three saved offsets onto the strings. Slots 0 and 1 take the
            // first offset, with slot 1 an octave (12 semitones) higher. Slot 2 takes the second.
            // Slots 3 and 4 take the third, with slot 4 an octave higher. Any other slot keeps its
            // resource value.
            if (mCustomTuningSelected) {
                if (i == 0)
                    freq = mCustomTuningFreqs[0];
                if (i == 1)
                    freq = mCustomTuningFreqs[0] + 12;
                if (i == 2)
                    freq = mCustomTuningFreqs[1];
                if (i == 3)
                    freq = mCustomTuningFreqs[2];
                if (i == 4)
                    freq = mCustomTuningFreqs[2] + 12;
            }

            // Example at 440 Hz with offset -29: 440 * 2^(-29/12) ≈ 82.41 Hz, and the next
            // semitone, 440 * 2^(-28/12) ≈ 87.31 Hz, gives a diff of about 4.90 Hz.
            mFrequencySet[i] = mCalibrationFrequency*pow(pow, freq);
            mFrequencyDiffSet[i] = mCalibrationFrequency*pow(pow, freq+1)-mFrequencySet[i];
        }

        // The preset title and note names are set first and are overwritten below when custom mode
        // is on.
        fragmentTop.textTitle.setText(orderNameList[mSelectedTuning]);
        noteNames[0] = NoteNamingFunctions.updateOrderDetail(string1NoteNameList[mSelectedTuning], mNoteNaming);
        noteNames[1] = NoteNamingFunctions.updateOrderDetail(string2NoteNameList[mSelectedTuning], mNoteNaming);
        noteNames[2] = NoteNamingFunctions.updateOrderDetail(string3NoteNameList[mSelectedTuning], mNoteNaming);

        if (mCustomTuningSelected) {
            fragmentTop.textTitle.setText(mCustomTuningName);
            noteNames[0] = NoteNamingFunctions.updateOrderDetail(NoteNamingFunctions.freqToNoteString(mCustomTuningFreqs[0]), mNoteNaming);
            noteNames[1] = NoteNamingFunctions.updateOrderDetail(NoteNamingFunctions.freqToNoteString(mCustomTuningFreqs[1]), mNoteNaming);
            noteNames[2] = NoteNamingFunctions.updateOrderDetail(NoteNamingFunctions.freqToNoteString(mCustomTuningFreqs[2]), mNoteNaming);
        }

        fragmentNeck.setNoteNames(noteNames[0], noteNames[1], noteNames[2]);
        // Passes the freshly computed array to the neck fragment, so it must come after the loop.
        fragmentNeck.updateSounds(mFrequencySet);
    }

    // Cihazda izinlerin zaten var olup olmadığını kontrol eder.
    private boolean hasPermission(String permission) {
        // Before API 23 (M) permissions are granted at install time, so this returns true without
        // asking.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PermissionHelper.checkPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    // İzin sonucunu işler; kayıt izni varsa TunerCls.startProcessing çağrılır.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 200 matches the request code used in initialize; an empty result, as when the dialog is
        // dismissed, counts as denied.
        if (requestCode == 200) {
            mRecordingPermitted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }

        // Checked for any request code, using whatever result was last stored.
        if (mRecordingPermitted) {
            tuner.startProcessing();
        }
    }

    // Yukarıdaki metot çağrıldığında çalisan reklam kurma metodu.
    private void setupAd() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d("TAG", "Test mobileads init.");
            }
        });

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The same request object is reused for the interstitial load below.
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("TAG", "onAdLoaded.");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.d("TAG", "onAdFailedToLoad");
                Log.d("TAG", adError.toString());
            }

            @Override
            public void onAdOpened() {
                Log.d("TAG", "onAdOpened");
            }

            @Override
            public void onAdClicked() {
                Log.d("TAG", "onAdClicked");
            }

            @Override
            public void onAdClosed() {
                Log.d("TAG", "onAdClosed");
            }
        });

        InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                Log.i(TAG, "onAdLoaded");

                // The counter persists across launches and is read before it is incremented, so
                // the ad shows when the stored count is odd. The first load sees 0 and skips; the
                // second sees 1 and shows.
                int interstitialAdCountSoFar = mSharedPref.getInt("interstitialAdCountSoFar", 0);
                if (interstitialAdCountSoFar % 2 == 1) {    // Show on every second load.
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show(MainActivity.this);
                    } else {
                        Log.d("TAG", "The interstitial ad wasn't ready yet.");
                    }
                }
                interstitialAdCountSoFar++;
                mEditor.putInt("interstitialAdCountSoFar", interstitialAdCountSoFar);
                mEditor.commit();

                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        mInterstitialAd = null;
                        Log.d("TAG", "The ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        mInterstitialAd = null;
                        Log.d("TAG", "The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        mInterstitialAd = null;
                        Log.d("TAG", "The ad was shown.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i(TAG, loadAdError.getMessage());
                mInterstitialAd = null;
            }
        });
    }

    // UI güncelleme işlemleri.
    public void updateUi() {
        // Order matters: the target and fdiff must be updated before the marker code compares the
        // detected pitch against them.
        SetTargetFrequency();
        UpdateMarkerFragment();

        fragmentNeck.highlightString(mSelectedString);
        if (activityInForeground) {
            // Rescheduling stops once onPause clears the flag; onResume posts the runnable again.
            uiUpdateHandler.postDelayed(uiUpdateRunnable, 100);
        }
    }

    private void SetTargetFrequency() {
        // Values above 6 or below 0 fall back to 0, meaning no string is selected.
        if (mSelectedString > 6 || mSelectedString < 0) {  // Sınırların kontrolü.
            mSelectedString = 0;
        }
        // String n uses array slot n - 1, so string 1 reads slot 0.
        if (mSelectedString != 0 && mFrequencySet != null) {
            tuner.mTargetFrequency = (float) mFrequencySet[mSelectedString - 1];

            fdiff = (float) mFrequencyDiffSet[mSelectedString - 1];
        } else {
            // With no string selected the target is 0, and fdiff is set to 5 so that the later
            // divisions by fdiff stay nonzero.
            tuner.mTargetFrequency = 0;
            fdiff = 5.0f;
        }
    }

    private void UpdateMarkerFragment() {
        // In tune means within 15% of the semitone gap; with fdiff 4.90 Hz the band is about
        // ±0.735 Hz around the target.
        boolean inTune = (tuner.mFirstHarmonic != 0) && (Math.abs(tuner.mFirstHarmonic - tuner.mTargetFrequency) < fdiff * 0.15f);
        fragmentMarker.setNoteData(tuner.mFirstHarmonic, inTune);

        if (tuner.mFirstHarmonic != 0 && mSelectedString != 0) {
            // Only strings 1 to 5 show and turn the needle here; for string 6 the marker keeps
            // whatever visibility and angle it already had.
            if (mSelectedString <= 5 && mSelectedString >= 1) {
                fragmentMarker.setHidden(false);
                float deg;
                // A deviation beyond one semitone pins the needle at ±0.45. Inside that range the
                // angle scales linearly up to ±0.42; for example, 2.45 Hz sharp with fdiff 4.90
                // gives 0.21.
                if (tuner.mFirstHarmonic - tuner.mTargetFrequency > fdiff)
                    deg = 0.45f;
                else if (tuner.mFirstHarmonic - tuner.mTargetFrequency < -1 * fdiff)
                    deg = -0.45f;
                else {
                    deg = ((tuner.mFirstHarmonic - tuner.mTargetFrequency) * 0.42f / fdiff);
                }
                fragmentMarker.rotateMarker(deg);
            }
        } else {
            fragmentMarker.setHidden(true);
        }

        updateUserCommand();
    }

    // Kullanıcı komutlarını günceller.
    private void updateUserCommand() {
        boolean inTune = (tuner.mFirstHarmonic != 0) && (Math.abs(tuner.mFirstHarmonic - tuner.mTargetFrequency) < fdiff * 0.15f);
        if (mSelectedString == 0) {
            fragmentMarker.txtUserCommand.setText(strSelectString);
            return;
        } else if (tuner.mFirstHarmonic == 0) {
            fragmentMarker.txtUserCommand.setText("");
            return;
        } else if (inTune) {
            fragmentMarker.txtUserCommand.setText("");
        } else {
            // Any reading above 310 Hz shows the too-tight message, whatever the target is.
            if (tuner.mFirstHarmonic > 310) {
                fragmentMarker.txtUserCommand.setText(strStringthTooTight);
            } else if ((tuner.mFirstHarmonic - tuner.mTargetFrequency) < fdiff * -0.1) {
                fragmentMarker.txtUserCommand.setText(strTightenString);
            } else if ((tuner.mFirstHarmonic - tuner.mTargetFrequency) > fdiff * 0.1) {
                fragmentMarker.txtUserCommand.setText(strLooseString);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clearing the flag ends the refresh loop after its next run.
        activityInForeground = false;
        if (tuner != null) {
            tuner.waiterRecorderProcess.drainPermits(); // No permits will be available for the waiter in the recorder thread.
        }
        if (mAdView != null) {
            mAdView.pause();
        }
        if (fragmentNeck != null) {
            fragmentNeck.stopPlaying();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Settings and frequencies are reloaded on every resume, so values saved while the
        // activity was paused take effect before the loop restarts.
        loadUserSettings();     // Kullanıcının sonraki açılışlardaki ayarlarını yükler.
        activityInForeground = true;
        uiUpdateHandler.postDelayed(uiUpdateRunnable, 100);
        if (tuner != null) {
            // Balances the drainPermits in onPause.
            tuner.waiterRecorderProcess.release();    // Give a permit to the waiter in the recorder thread.
        }
        updateFrequencies();   // Telleri akortlanmış hale getirmek için frekansları günceller.
        if (mAdView != null) {
            if (!mAdsDisabled) {
                mAdView.resume();
            }
        }
        if (mAdView != null) {
            if (mAdsDisabled) {
                // With ads disabled, an existing banner is made fully transparent instead of being
                // resumed.
                mAdView.setAlpha(0.0f);
            }
        }
    }
}
