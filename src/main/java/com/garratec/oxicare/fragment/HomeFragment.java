/*
 * Shows live pulse-oximeter readings from a Bluetooth LE device and raises alarms when they leave
 * user limits. A background parse thread feeds waveform samples to one of two charts, one for
 * portrait and one for landscape. A one-second timer posted on mHandler reads SpO2, pulse rate and
 * PI, displays them, appends them to a data file and checks them against the limits. Almost all UI
 * work is funnelled through mHandler as integer message codes: 2 open file, 4/5 orientation, 6
 * explanation popup, 7 user switch, 8 new limits, 9 load settings, 16 reset display, 17/18
 * start/stop timer. Limits and the two sound switches are stored per user as a JSON string in
 * SharedPreferences. A connect callback opens the file and starts the timer; disconnect and
 * onDestroy stop it and close the file.
 */
package com.garratec.oxicare.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garratec.oxicare.MainActivity;
import com.garratec.oxicare.R;
import com.garratec.oxicare.adapter.DeviceAdapter;
import com.garratec.oxicare.ble.BluetoothUtil;
import com.garratec.oxicare.pop.MyLimitPop;
import com.garratec.oxicare.pop.MyPopDevice;
import com.garratec.oxicare.pop.MyPopExplain;
import com.garratec.oxicare.pop.PermissionPop;
import com.garratec.oxicare.pop.bar.AppActionBar;
import com.garratec.oxicare.pop.dialog.LimitDialog;
import com.garratec.oxicare.pop.dialog.WDialog;
import com.garratec.oxicare.utils.chart.realtime.ParseRunnable;
import com.garratec.oxicare.utils.chart.realtime.WaveForm;
import com.garratec.oxicare.utils.consts.ConstUtil;
import com.garratec.oxicare.utils.file.FileUtil;
import com.garratec.oxicare.utils.per.Permissions;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Acts as the BluetoothUtil connection listener (isConnected) and the MyLimitPop save listener
 * (change) besides handling clicks.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, BluetoothUtil.bleConnected, MyLimitPop.LimitListener {

    /**
     * Inflated once and kept, so settings and listeners survive onCreateView being called again.
     */
    private View view;
    private BluetoothUtil bluetoothUtil;
    private MainActivity mActivity;
    /**
     * Fields ending in _s belong to the portrait layout and fields ending in _h to the landscape
     * layout; isPortrait picks which set is read and written.
     */
    private TextView home_spo2_s, home_pr_s, home_pi_s;
    private TextView home_spo2_h, home_pr_h, home_pi_h;
    private MyPopExplain pop;
    private MyPopDevice popDevice;
    private MyLimitPop myLimitPop;
    private LimitDialog limitDialog;
    private PermissionPop permissionPop;
    private WDialog wDialog;
    /**
     * Opened by message 2 after a connection, written by timerRun each second and closed by
     * fosClose.
     */
    private FileOutputStream fos;

    private ImageView prSound1, prSound2;
    private ImageView spo2Sound1, spo2Sound2;
    private ImageView home_sound;
    /**
     * Limit labels exist twice, once per layout, and are always written as a pair so both copies
     * hold the same value.
     */
    private TextView spo2_upper_limit1, spo2_upper_limit2;
    private TextView spo2_lower_limit1, spo2_lower_limit2;
    private TextView pr_upper_limit1, pr_upper_limit2;
    private TextView pr_lower_limit1, pr_lower_limit2;

    private LinearLayout mainBottomView;
    private RelativeLayout home_title_rl;
    private SoundPool mBeepSoundPool;
    private int mBeepID;
    /**
     * Shared with BluetoothUtil; timerRun and the waveform callback read the latest parameters
     * from it through getOxiParams.
     */
    private ParseRunnable mParseRunnable;
    private Thread mParseThread;
    private LinearLayout layout_home_s, layout_home_h;
    private View include_home_s, include_home_h;
    /**
     * Gates the heartbeat beep in onPulseWaveDetected.
     */
    private boolean isHeartSound = true;
    /**
     * Gates the highlight and alert in play; both switches are persisted by setVal and restored by
     * _initSoundLimit.
     */
    private boolean isWarning = true;
    private MediaPlayer mediaPlayer;
    private SharedPreferences mSharedPreferences;
    private WaveForm real_time_lineChart_s, real_time_lineChart_h;
    private DeviceAdapter adapter;
    private boolean isPortrait = true;
    /**
     * True once the current data file has been closed, so fosClose closes each file at most once;
     * isConnected resets it for the next file.
     */
    private boolean isSave = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls reuse the cached view instead of inflating again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home, container, false);
            initView(view);
        }
        // A view may have only one parent, so the cached view is detached from its old container
        // before being returned.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        return view;
    }

    /**
     * The order matters: the views found by initSoundView, initBle and initRTLC must exist before
     * messages 4 and 9 touch them. mActivity is set in onAttach, which runs before onCreateView.
     */
    private void initView(View view) {
        initSoundView(view);
        initBle(view);
        initRTLC(view);
        initSound();
        if (mActivity != null) {
            // The "per" preferences hold the Permission flag, current_user and one JSON settings
            // entry per user UUID.
            mSharedPreferences = mActivity.getSharedPreferences("per", Context.MODE_PRIVATE);
            wDialog = new WDialog(mActivity);
            view.findViewById(R.id.spo2_rl_s).setOnClickListener(this);
            view.findViewById(R.id.pr_rl_s).setOnClickListener(this);
            view.findViewById(R.id.pi_rl_s).setOnClickListener(this);
            view.findViewById(R.id.spo2_rl_h).setOnClickListener(this);
            view.findViewById(R.id.pr_rl_h).setOnClickListener(this);
            view.findViewById(R.id.pi_rl_h).setOnClickListener(this);

            RelativeLayout mainLayout = mActivity.getMainLayout();
            mainBottomView = mActivity.getMainBottomView();
            home_title_rl = view.findViewById(R.id.home_title_rl);
            pop = new MyPopExplain(mActivity, mainLayout, home_title_rl);
            popDevice = new MyPopDevice(mActivity, mainLayout, home_title_rl);
            permissionPop = new PermissionPop(mActivity, mainLayout, home_title_rl);
            limitDialog = new LimitDialog(mActivity);
            myLimitPop = new MyLimitPop(mActivity, mainLayout, home_title_rl, limitDialog);
            myLimitPop.setOnSaveListener(this);

            // Applies the portrait layout, matching the initial isPortrait value of true.
            mHandler.sendEmptyMessage(4);

            // Queued after message 4, so the saved limits and sound switches for the selected user
            // load once the layout is set.
            mHandler.sendEmptyMessage(9);

        }
    }

    /**
     * Both include layouts use the same child ids, so each lookup is scoped to its include view to
     * get separate copies.
     */
    private void initSoundView(View view) {
        home_sound = view.findViewById(R.id.home_sound);
        home_sound.setOnClickListener(this);

        layout_home_s = view.findViewById(R.id.layout_home_s);
        layout_home_h = view.findViewById(R.id.layout_home_h);
        include_home_s = view.findViewById(R.id.include_home_s);
        include_home_h = view.findViewById(R.id.include_home_h);
        spo2Sound1 = include_home_s.findViewById(R.id.spo2_sound);
        prSound1 = include_home_s.findViewById(R.id.pr_sound);
        spo2Sound2 = include_home_h.findViewById(R.id.spo2_sound);
        prSound2 = include_home_h.findViewById(R.id.pr_sound);
        spo2Sound1.setOnClickListener(this);
        prSound1.setOnClickListener(this);
        spo2Sound2.setOnClickListener(this);
        prSound2.setOnClickListener(this);
        // The limit containers are only needed for their click listeners and are not kept in
        // fields.
        RelativeLayout spo2_limits1 = include_home_s.findViewById(R.id.spo2_limits);
        spo2_upper_limit1 = include_home_s.findViewById(R.id.spo2_upper_limit);
        spo2_lower_limit1 = include_home_s.findViewById(R.id.spo2_lower_limit);
        RelativeLayout pr_limits1 = include_home_s.findViewById(R.id.pr_limits);
        pr_upper_limit1 = include_home_s.findViewById(R.id.pr_upper_limit);
        pr_lower_limit1 = include_home_s.findViewById(R.id.pr_lower_limit);
        RelativeLayout spo2_limits2 = include_home_h.findViewById(R.id.spo2_limits);
        spo2_upper_limit2 = include_home_h.findViewById(R.id.spo2_upper_limit);
        spo2_lower_limit2 = include_home_h.findViewById(R.id.spo2_lower_limit);
        RelativeLayout pr_limits2 = include_home_h.findViewById(R.id.pr_limits);
        pr_upper_limit2 = include_home_h.findViewById(R.id.pr_upper_limit);
        pr_lower_limit2 = include_home_h.findViewById(R.id.pr_lower_limit);
        spo2_limits1.setOnClickListener(this);
        pr_limits1.setOnClickListener(this);
        spo2_limits2.setOnClickListener(this);
        pr_limits2.setOnClickListener(this);
    }

    private void initSound() {
        SoundPool.Builder builder = new SoundPool.Builder();
        builder.setMaxStreams(1);    // play only one stream at a time
        AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
        attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
        builder.setAudioAttributes(attrBuilder.build());
        mBeepSoundPool = builder.build();
        // Loads the heartbeat clip with priority 1; the returned ID is what onPulseWaveDetected
        // plays.
        mBeepID = mBeepSoundPool.load(getActivity(), R.raw.heart, 1);

        // Alarm clip played by play when a reading leaves its limits; onDestroy releases it only
        // if create returned a player.
        mediaPlayer = MediaPlayer.create(mActivity, R.raw.alert);
    }

    /**
     * isPortrait selects the portrait (_s) views when true and the landscape (_h) views when false.
     * The layout switch goes through the handler, like the initial setup.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientations other than portrait and landscape leave isPortrait and the layout as they
        // were.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
            mHandler.sendEmptyMessage(4);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
            mHandler.sendEmptyMessage(5);
        }
        // Open dialogs are dismissed on rotation; each dismiss is wrapped so a failure in one does
        // not stop the other.
        try {
            wDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            limitDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initRTLC(@NonNull View view) {
        real_time_lineChart_s = view.findViewById(R.id.real_time_lineChart_s);
        real_time_lineChart_h = view.findViewById(R.id.real_time_lineChart_h);
        // Both charts stay ready; message 4 or 5 decides which one is visible.
        real_time_lineChart_s.setWaveformVisibility(true);
        real_time_lineChart_h.setWaveformVisibility(true);
    }

    private void initBle(View view) {
        if (mActivity != null) {
            adapter = new DeviceAdapter(mActivity);
            bluetoothUtil = initBluetoothUtil();
            // Applies a scan rule with these arguments before any scan starts; scanning itself
            // starts only from notification.
            bluetoothUtil.scanRule(null, false, "");

            view.findViewById(R.id.home_bluetooth).setOnClickListener(this);
        }

        home_spo2_s = view.findViewById(R.id.home_spo2_s);
        home_pr_s = view.findViewById(R.id.home_pr_s);
        home_pi_s = view.findViewById(R.id.home_pi_s);
        home_spo2_h = view.findViewById(R.id.home_spo2_h);
        home_pr_h = view.findViewById(R.id.home_pr_h);
        home_pi_h = view.findViewById(R.id.home_pi_h);

        // Registers this fragment so BluetoothUtil reports connects and disconnects through
        // isConnected.
        bluetoothUtil.setBleConnected(this);
    }

    private BluetoothUtil initBluetoothUtil() {
        mParseRunnable = new ParseRunnable(
                new ParseRunnable.OnDataChangeListener() {

                    @Override
                    public void onSpO2WaveChanged(int waveform) {
                        //向波形图添加数据
                        try {
                            if (mActivity != null) {
                                // Chart updates are posted with runOnUiThread so they run on the
                                // main thread whichever thread calls the listener.
                                mActivity.runOnUiThread(() -> {
                                    // Only the chart of the current orientation gets the sample;
                                    // the hidden one is not updated.
                                    if (isPortrait) {
                                        real_time_lineChart_s.addAmplitude(waveform);
                                    } else {
                                        real_time_lineChart_h.addAmplitude(waveform);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If posting fails, both charts get a zero sample.
                            real_time_lineChart_s.addAmplitude(0);
                            real_time_lineChart_h.addAmplitude(0);
                        }

                        int spo2 = mParseRunnable.getOxiParams().getSpo2();                 //血氧
                        int pr = mParseRunnable.getOxiParams().getPulseRate();              //脉率
                        // A sample with neither SpO2 nor pulse rate above zero queues message 16,
                        // which resets the readings to "--" and clears both charts; this repeats
                        // for every such sample.
                        if (spo2 <= 0 && pr <= 0) {
                            mHandler.sendEmptyMessage(16);
                        }
                    }

                    @Override
                    public void onSpO2ParamsChanged() {
                    }
                    @Override
                    public void onPulseWaveDetected() {
                        //可以在此播放脉率的的提示音
                        if (isHeartSound) {
                            // Both channels at full volume, priority 0, no loop and normal rate.
                            mBeepSoundPool.play(mBeepID, 1, 1, 0, 0, 1);
                        }
                    }
                });

        // The parse thread is started before BluetoothUtil is built, and the same runnable is
        // handed to BluetoothUtil.
        mParseThread = new Thread(mParseRunnable);
        mParseThread.start();

        return new BluetoothUtil(mActivity, adapter, mParseRunnable);
    }

    /**
     * Checks the displayed readings against both copies of the limits. An empty label falls back
     * to 100/90 for SpO2 and 150/60 for pulse rate; the labels are otherwise written only from
     * ints in this class, so parseInt gets digits.
     */
    private void _sound() {
        String spo2_u1 = spo2_upper_limit1.getText().toString().trim();
        String spo2_l1 = spo2_lower_limit1.getText().toString().trim();
        String spo2_u2 = spo2_upper_limit2.getText().toString().trim();
        String spo2_l2 = spo2_lower_limit2.getText().toString().trim();
        String pr_u1 = pr_upper_limit1.getText().toString().trim();
        String pr_l1 = pr_lower_limit1.getText().toString().trim();
        String pr_u2 = pr_upper_limit2.getText().toString().trim();
        String pr_l2 = pr_lower_limit2.getText().toString().trim();
        int spo2_1 = TextUtils.isEmpty(spo2_u1) ? 100 : Integer.parseInt(spo2_u1);
        int spo2_2 = TextUtils.isEmpty(spo2_l1) ? 90 : Integer.parseInt(spo2_l1);
        int spo2_3 = TextUtils.isEmpty(spo2_u2) ? 100 : Integer.parseInt(spo2_u2);
        int spo2_4 = TextUtils.isEmpty(spo2_l2) ? 90 : Integer.parseInt(spo2_l2);
        int pr_1 = TextUtils.isEmpty(pr_u1) ? 150 : Integer.parseInt(pr_u1);
        int pr_2 = TextUtils.isEmpty(pr_l1) ? 60 : Integer.parseInt(pr_l1);
        int pr_3 = TextUtils.isEmpty(pr_u2) ? 150 : Integer.parseInt(pr_u2);
        int pr_4 = TextUtils.isEmpty(pr_l2) ? 60 : Integer.parseInt(pr_l2);

        if (isPortrait) {
            String spo2 = home_spo2_s.getText().toString().trim();
            String pr = home_pr_s.getText().toString().trim();
            // A reading of "--" contains "-" and is skipped, so alarms are checked only when both
            // SpO2 and pulse rate are shown as numbers.
            if (!TextUtils.isEmpty(spo2) && !spo2.contains("-") && !TextUtils.isEmpty(pr) && !pr.contains("-")) {
                play(Integer.parseInt(spo2), Integer.parseInt(pr), spo2_1, spo2_3, spo2_2, spo2_4, pr_1,
                        pr_3, pr_2, pr_4, home_spo2_s, home_pr_s);
            }
        } else {
            String spo2 = home_spo2_h.getText().toString().trim();
            String pr = home_pr_h.getText().toString().trim();
            if (!TextUtils.isEmpty(spo2) && !spo2.contains("-") && !TextUtils.isEmpty(pr) && !pr.contains("-")) {
                play(Integer.parseInt(spo2), Integer.parseInt(pr), spo2_1, spo2_3, spo2_2, spo2_4, pr_1,
                        pr_3, pr_2, pr_4, home_spo2_h, home_pr_h);
            }
        }
    }

    /**
     * spo2_1/spo2_3 and pr_1/pr_3 are the upper limits and spo2_2/spo2_4 and pr_2/pr_4 the lower
     * ones, from the two layout copies. For example, SpO2 88 against a lower limit of 90 sets
     * spo2Flag, and pulse 70 within 60..150 leaves prFlag false. The SpO2 text then turns red and
     * bold, the pulse text stays normal, and the alert plays.
     */
    private void play(int spo2, int pr, int spo2_1, int spo2_3, int spo2_2, int spo2_4, int pr_1, int pr_3, int pr_2, int pr_4, TextView spo2view, TextView prview) {
        boolean spo2Flag = false;
        boolean prFlag = false;
        // SpO2 outside 35..100 and pulse rate outside 25..250 are treated as no reading (0).
        if (spo2 < 35 || spo2 > 100)
            spo2 = 0;
        if (pr < 25 || pr > 250)
            pr = 0;
        if (spo2 > spo2_1 || spo2 > spo2_3 || spo2 < spo2_2 || spo2 < spo2_4) {
            spo2Flag = true;
        }
        if (pr > pr_1 || pr > pr_3 || pr < pr_2 || pr < pr_4) {
            prFlag = true;
        }
        // A zeroed reading would always fall below the lower limit, but this check skips every
        // style change and alert unless both values are valid and warnings are on.
        if (isWarning && (spo2 > 0 && pr > 0)) {
            //超出上下限的血氧或脉率高亮显示
            if (spo2Flag) {
                setTextStyle(spo2view);
            } else {
                setTextStyle2(spo2view);
            }
            if (prFlag) {
                setTextStyle(prview);
            } else {
                setTextStyle2(prview);
            }

            //超出上下限时播放提示音
            if (spo2Flag || prFlag) {
                mediaPlayer.start();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be MainActivity, or the cast throws ClassCastException.
        mActivity = (MainActivity) context;
    }

    @Override
    public void onClick(View v) {
        // The portrait and landscape copies of each control share ids, so each case handles both
        // layouts.
        switch (v.getId()) {
            case R.id.home_bluetooth:
                notification();
                break;
            case R.id.spo2_rl_s:
            case R.id.spo2_rl_h:
                sendMsg("spo2");
                break;
            case R.id.pr_rl_s:
            case R.id.pr_rl_h:
                sendMsg("pr");
                break;
            case R.id.pi_rl_s:
            case R.id.pi_rl_h:
                sendMsg("pi");
                break;
            case R.id.home_sound:
                // The new state is saved for the current user together with the limits by setVal.
                if (isHeartSound) {
                    home_sound.setImageResource(R.mipmap.ic_mute);
                    isHeartSound = false;
                } else {
                    home_sound.setImageResource(R.mipmap.ic_sound);
                    isHeartSound = true;
                }
                setVal();
                break;
            case R.id.spo2_sound:
            // Any of the four warning icons toggles the single isWarning flag and redraws all four
            // icons.
            case R.id.pr_sound:
                if (isWarning) {
                    spo2Sound1.setImageResource(R.mipmap.warning2);
                    prSound1.setImageResource(R.mipmap.warning2);
                    spo2Sound2.setImageResource(R.mipmap.warning2);
                    prSound2.setImageResource(R.mipmap.warning2);
                    isWarning = false;
                } else {
                    spo2Sound1.setImageResource(R.mipmap.warning1);
                    prSound1.setImageResource(R.mipmap.warning1);
                    spo2Sound2.setImageResource(R.mipmap.warning1);
                    prSound2.setImageResource(R.mipmap.warning1);
                    isWarning = true;
                }
                setVal();
                break;
            case R.id.pr_limits:
            case R.id.spo2_limits:
                // Passes the same size factor per orientation that messages 4 and 5 use for open
                // popups.
                if (isPortrait) {
                    myLimitPop.showPop(0.94F);
                } else {
                    myLimitPop.showPop(0.89F);
                }
                break;
        }
    }

    /**
     * Message 6 opens the explanation popup for the tapped reading; the key is "spo2", "pr" or
     * "pi".
     */
    private void sendMsg(String msg) {
        Message msg1 = new Message();
        msg1.what = 6;
        msg1.obj = msg;
        mHandler.sendMessage(msg1);
    }

    /**
     * Created on the thread that constructs the fragment and bound to that thread's Looper, so
     * every case runs in order on that thread. It is public, so other classes can post codes such
     * as 7.
     */
    public final Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // Sent 100 ms after a connection; the file name comes from the selected user's
                // UUID and name.
                case 2:
                    // connected: open a new data file
                    fos = FileUtil.createDataFiles(mActivity, ConstUtil.SELECT_USER_UUID, ConstUtil.SELECT_USER_NAME);
                    popDevice.cancel();
                    break;
                // Also sent by the waveform callback, by fosClose and after a disconnect.
                case 16:
                    // reset readings and clear the waveforms
                    defaultSPP();
                    try {
                        real_time_lineChart_s.clear();
                        real_time_lineChart_h.clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    // portrait layout
                    real_time_lineChart_s.setVisibility(View.VISIBLE);
                    real_time_lineChart_h.setVisibility(View.GONE);
                    layout_home_s.setVisibility(View.VISIBLE);
                    layout_home_h.setVisibility(View.GONE);
                    AppActionBar.setBarSize(mActivity, mainBottomView, home_title_rl, R.dimen.dp_45, include_home_s, 0.96F);
                    // Popups that are already open are resized to the new orientation's factor.
                    if (pop != null && pop.isShow()) {
                        pop.setPopSize(0.94F);
                    }
                    if (popDevice != null && popDevice.isShow()) {
                        popDevice.setPopSize(0.94F);
                    }
                    if (permissionPop != null && permissionPop.isShow()) {
                        permissionPop.setPopSize(0.94F);
                    }
                    if (myLimitPop != null && myLimitPop.isShow()) {
                        myLimitPop.setPopSize(0.94F);
                    }
                    break;
                case 5:
                    // landscape layout
                    real_time_lineChart_s.setVisibility(View.GONE);
                    real_time_lineChart_h.setVisibility(View.VISIBLE);
                    layout_home_s.setVisibility(View.GONE);
                    layout_home_h.setVisibility(View.VISIBLE);
                    AppActionBar.setHBarSize(mActivity, mainBottomView, home_title_rl, R.dimen.dp_35, include_home_h, 0.9F);
                    if (pop != null && pop.isShow()) {
                        pop.setPopSize(0.89F);
                    }
                    if (popDevice != null && popDevice.isShow()) {
                        popDevice.setPopSize(0.89F);
                    }
                    if (permissionPop != null && permissionPop.isShow()) {
                        permissionPop.setPopSize(0.89F);
                    }
                    if (myLimitPop != null && myLimitPop.isShow()) {
                        myLimitPop.setPopSize(0.89F);
                    }
                    break;
                case 6:
                    if (isPortrait) {
                        pop.showPop((String) msg.obj, 0.94F);
                    } else {
                        pop.showPop((String) msg.obj, 0.89F);
                    }
                    break;
                case 7:
                    // Message 7 switches the selected user. commit writes synchronously before the
                    // settings for the new UUID are loaded.
                    String uuid = (String) msg.obj;
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putString("current_user", uuid);
                    editor.commit();
                    ConstUtil.SELECT_USER_UUID = uuid;
                    _initSoundLimit();

                    break;
                case 8:
                    // Sent by change. The bundle defaults apply only when a key is absent, and
                    // setVal then persists the new limits for the current user.
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        int spo2Max = bundle.getInt("spo2Max", 100);
                        int spo2Min = bundle.getInt("spo2Min", 90);
                        int prMax = bundle.getInt("prMax", 150);
                        int prMin = bundle.getInt("prMin", 60);
                        spo2_upper_limit1.setText(spo2Max + "");
                        spo2_upper_limit2.setText(spo2Max + "");
                        spo2_lower_limit1.setText(spo2Min + "");
                        spo2_lower_limit2.setText(spo2Min + "");
                        pr_upper_limit1.setText(prMax + "");
                        pr_upper_limit2.setText(prMax + "");
                        pr_lower_limit1.setText(prMin + "");
                        pr_lower_limit2.setText(prMin + "");

                        setVal();
                    }
                    break;
                case 9:
                    _initSoundLimit();
                    break;
                case 17:
                    startWrite();
                    break;
                case 18:
                    stopWrite();
                    break;
            }
            // Returning false lets Handler fall through to its own handleMessage, which does
            // nothing by default.
            return false;
        }
    });

    /**
     * Resets all six readings to "--" and the SpO2 and pulse-rate texts to the normal style,
     * clearing any alarm highlight.
     */
    private void defaultSPP() {
        //血氧
        home_spo2_s.setText("--");
        //脉率
        home_pr_s.setText("--");
        //灌注指数
        home_pi_s.setText("--");
        //血氧
        home_spo2_h.setText("--");
        //脉率
        home_pr_h.setText("--");
        //灌注指数
        home_pi_h.setText("--");

        setTextStyle2(home_spo2_s);
        setTextStyle2(home_pr_s);
        setTextStyle2(home_spo2_h);
        setTextStyle2(home_pr_h);
    }

    /**
     * Reads only the portrait copies of the limits; message 8 and _initSoundLimit keep the
     * landscape copies equal, so either set would give the same values.
     */
    private void setVal() {
        String spo2_u = spo2_upper_limit1.getText().toString().trim();
        String spo2_l = spo2_lower_limit1.getText().toString().trim();
        String pr_u = pr_upper_limit1.getText().toString().trim();
        String pr_l = pr_lower_limit1.getText().toString().trim();
        int spo2_1 = TextUtils.isEmpty(spo2_u) ? 100 : Integer.parseInt(spo2_u);
        int spo2_2 = TextUtils.isEmpty(spo2_l) ? 90 : Integer.parseInt(spo2_l);
        int pr_1 = TextUtils.isEmpty(pr_u) ? 150 : Integer.parseInt(pr_u);
        int pr_2 = TextUtils.isEmpty(pr_l) ? 60 : Integer.parseInt(pr_l);
        _saveSoundLimit(isHeartSound, isWarning, spo2_1, spo2_2, pr_1, pr_2);
    }

    /**
     * The JSON string is stored under the selected user's UUID as the key, giving each user their
     * own limits and sound switches.
     */
    private void _saveSoundLimit(boolean heart_sound, boolean warning_sound, int spo2_max, int spo2_min, int pr_max, int pr_min) {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        JSONObject json = new JSONObject();
        json.put("heart_sound", heart_sound);
        json.put("warning_sound", warning_sound);
        json.put("spo2_max", spo2_max);
        json.put("spo2_min", spo2_min);
        json.put("pr_max", pr_max);
        json.put("pr_min", pr_min);

        edit.putString(ConstUtil.SELECT_USER_UUID, json.toJSONString());

        edit.commit();
    }

    private void _initSoundLimit() {
        defaultSPP();
        // An empty string means no saved settings for this user, which selects the defaults below.
        String string = mSharedPreferences.getString(ConstUtil.SELECT_USER_UUID, "");
        int sMax, sMin, pMax, pMin;
        boolean hSound, wSound;
        if (!TextUtils.isEmpty(string)) {
            // fastjson's getIntValue returns 0 and getBooleanValue returns false for a missing
            // key. The zero limits are replaced by defaults below, but a missing sound switch
            // comes back off: {"spo2_max":98} yields limits 98/90/150/60 with both sounds off.
            JSONObject json = JSON.parseObject(string);
            sMax = json.getIntValue("spo2_max");
            sMin = json.getIntValue("spo2_min");
            pMax = json.getIntValue("pr_max");
            pMin = json.getIntValue("pr_min");
            hSound = json.getBooleanValue("heart_sound");
            wSound = json.getBooleanValue("warning_sound");
        } else {
            hSound = true;
            wSound = true;
            sMax = 100;
            sMin = 90;
            pMax = 150;
            pMin = 60;
        }

        // Any non-positive limit, whether missing or stored as 0, falls back to the defaults 100,
        // 90, 150 and 60.
        sMax = sMax > 0 ? sMax : 100;
        sMin = sMin > 0 ? sMin : 90;
        pMax = pMax > 0 ? pMax : 150;
        pMin = pMin > 0 ? pMin : 60;
        isHeartSound = hSound;
        isWarning = wSound;
        spo2_upper_limit1.setText(sMax + "");
        spo2_upper_limit2.setText(sMax + "");
        spo2_lower_limit1.setText(sMin + "");
        spo2_lower_limit2.setText(sMin + "");
        pr_upper_limit1.setText(pMax + "");
        pr_upper_limit2.setText(pMax + "");
        pr_lower_limit1.setText(pMin + "");
        pr_lower_limit2.setText(pMin + "");
        if (isHeartSound) {
            home_sound.setImageResource(R.mipmap.ic_sound);
        } else {
            home_sound.setImageResource(R.mipmap.ic_mute);
        }
        if (isWarning) {
            spo2Sound1.setImageResource(R.mipmap.warning1);
            prSound1.setImageResource(R.mipmap.warning1);
            spo2Sound2.setImageResource(R.mipmap.warning1);
            prSound2.setImageResource(R.mipmap.warning1);
        } else {
            spo2Sound1.setImageResource(R.mipmap.warning2);
            prSound1.setImageResource(R.mipmap.warning2);
            spo2Sound2.setImageResource(R.mipmap.warning2);
            prSound2.setImageResource(R.mipmap.warning2);
        }
    }

    /**
     * Handles the Bluetooth button. Without the stored Permission flag it shows the permission
     * popup. With a device already connected it shows wDialog. Otherwise it requests permissions,
     * checks GPS, opens Bluetooth, restarts the scan and shows the device list.
     */
    private void notification() {
        boolean flag = mSharedPreferences.getBoolean("Permission", false);
        if (!flag) {
            if (isPortrait) {
                permissionPop.showPop(0.94F);
            } else {
                permissionPop.showPop(0.89F);
            }
        } else {
            List<BleDevice> connectedList = BleManager.getInstance().getAllConnectedDevice();
            if (connectedList != null && connectedList.size() > 0) {
                // If wDialog was never created, the existing connections are dropped instead.
                if (wDialog != null) {
                    wDialog.show("");
                } else {
                    BleManager.getInstance().disconnectAllDevice();
                }
            } else {
                Permissions.all(mActivity);
                boolean checkGPSIsOpen = Permissions.checkGPSIsOpen(mActivity, wDialog);
                if (checkGPSIsOpen && bluetoothUtil != null) {
                    // No scan starts until a user is selected, because the data file is named
                    // after that user.
                    if (ConstUtil.SELECT_USER_UUID == null) {
                        return;
                    }
                    bluetoothUtil.open();

                    mActivity.runOnUiThread(() -> {
                        // Any running scan is cancelled first, so a second tap restarts scanning
                        // instead of starting another scan.
                        bluetoothUtil.cancelScan();
                        bluetoothUtil.startScan();
                        if (isPortrait) {
                            popDevice.showPop(0.94F, bluetoothUtil, adapter);
                        } else {
                            popDevice.showPop(0.89F, bluetoothUtil, adapter);
                        }
                    });
                }
            }
        }
    }

    /**
     * Messages 16 and 18 are only queued here, so the display reset and timer stop run later on
     * the handler. The file is flushed and closed at most once per connection, and
     * FileUtil.compress is called each time.
     */
    private void fosClose() {
        mHandler.sendEmptyMessage(16);
        mHandler.sendEmptyMessage(18);
        try {
            if (fos != null && !isSave) {
                fos.flush();
                fos.close();
                isSave = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileUtil.compress(mActivity);
    }

    @Override
    public void onDestroy() {
        try {
            // Disconnect and destroy are wrapped together, so an exception from BleManager still
            // lets cleanup continue.
            BleManager.getInstance().disconnectAllDevice();
            BleManager.getInstance().destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        fosClose();
        // The parse thread, the timer and the sounds end with the fragment.
        mParseThread.interrupt();
        // Called directly as well as queued by fosClose, so the timer is removed right away.
        stopWrite();
        mBeepSoundPool.release();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void isConnected(boolean connected) {
        if (connected) {
            // a new data file is opened, so it still has to be closed later
            isSave = false;
            // The file opens 100 ms after the connection, while the first timer tick comes 1000 ms
            // after message 17, so the file should already exist on the first write.
            mHandler.sendEmptyMessageDelayed(2, 100);
            mHandler.sendEmptyMessage(17);
        } else {
            // On disconnect the file is closed and the display reset; the extra delayed 16 clears
            // readings that may arrive shortly after.
            fosClose();

            BleManager.getInstance().disconnectAllDevice();
            mHandler.sendEmptyMessageDelayed(16, 100);
        }
    }

    private void startWrite() {
        // The first tick runs one second later; timerRun then reschedules itself until stopWrite
        // removes it.
        mHandler.postDelayed(timerRun, 1000);
    }

    /**
     * Runs once a second on mHandler. It reads the latest parameters, zeroes out-of-range values,
     * converts PI with getIntPi and updates the current layout's readings. It writes a record and
     * checks the alarms only when all three values are positive.
     */
    private final Runnable timerRun = new Runnable() {
        @Override
        public void run() {
            int spo2 = 0;
            int pr = 0;
            int pi = 0;
            if (mParseRunnable != null) {
                spo2 = mParseRunnable.getOxiParams().getSpo2();                 //血氧
                pr = mParseRunnable.getOxiParams().getPulseRate();              //脉率
                pi = mParseRunnable.getOxiParams().getPi();                     //灌注指数
            }
            if (spo2 < 35 || spo2 > 100)
                spo2 = 0;
            if (pr < 25 || pr > 250)
                pr = 0;
            int pi_i = ParseRunnable.getIntPi(pi);                                            //灌注指数

            long time = System.currentTimeMillis();

            if (isPortrait) {
                home_spo2_s.setText(spo2 > 0 ? spo2 + "" : "--");
                home_pr_s.setText(pr > 0 ? pr + "" : "--");
                // PI is shown only when SpO2 or pulse rate is valid, so PI alone never appears.
                if (spo2 > 0 || pr > 0) {
                    home_pi_s.setText(pi_i > 0 ? pi_i + "" : "--");
                } else {
                    home_pi_s.setText("--");
                }
            } else {
                home_spo2_h.setText(spo2 > 0 ? spo2 + "" : "--");
                home_pr_h.setText(pr > 0 ? pr + "" : "--");
                if (spo2 > 0 || pr > 0) {
                    home_pi_h.setText(pi_i > 0 ? pi_i + "" : "--");
                } else {
                    home_pi_h.setText("--");
                }
            }
            if (spo2 > 0 && pr > 0 && pi_i > 0) {
                // Records are hyphen-separated, end with a hyphen and have no newline, so they run
                // together in the file: 97, 72 and 3 at time t give "97-72-3-t-".
                String s = spo2 + "-" + pr + "-" + pi_i + "-" + time + "-";
                try {
                    byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
                    fos.write(bytes);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Runs after the texts were set above, so _sound checks the values just displayed.
                _sound();
            }
            // Reposts itself; stopWrite's removeCallbacks is the only way this chain ends.
            mHandler.postDelayed(timerRun, 1000);
        }
    };

    private void stopWrite() {
        mHandler.removeCallbacks(timerRun);
    }

    @Override
    public void change(int spo2_max, int spo2_min, int pr_max, int pr_min) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("spo2Max", spo2_max);
        bundle.putInt("spo2Min", spo2_min);
        bundle.putInt("prMax", pr_max);
        bundle.putInt("prMin", pr_min);
        msg.setData(bundle);
        msg.what = 8;
        mHandler.sendMessage(msg);
    }

    /**
     * Alarm style: bold, red, 80 sp, with a white shadow offset 10 px right and down.
     */
    private void setTextStyle(TextView tv) {
        tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));   //设置字体样式为加粗
        tv.setTextColor(ContextCompat.getColor(mActivity, R.color.colorRed));                       //设置字体颜色
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 80);                //设置字体大小
        tv.setShadowLayer(1f, 10, 10, ContextCompat.getColor(mActivity, R.color.colorWhite));               //设置字体阴影效果
    }

    /**
     * Normal style: regular, white, 50 sp, with a transparent zero-offset shadow that removes the
     * alarm shadow.
     */
    private void setTextStyle2(TextView tv) {
        tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));   //设置字体样式为正常
        tv.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));                     //设置字体颜色
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);                //设置字体大小
        tv.setShadowLayer(1f, 0, 0, ContextCompat.getColor(mActivity, R.color.transparent));               //设置字体阴影效果
    }
}
