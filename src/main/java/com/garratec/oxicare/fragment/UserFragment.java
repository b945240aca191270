/*
 * Shows the selected user's name and a two-entry menu, and opens bottom popups for adding or
 * selecting a user, the disclaimer, settings, and the wipe, about and help actions reached from
 * settings. onAttach must store the activity before onCreateView runs, because initView builds the
 * popups and reads the preferences only when it is set. Add, select and delete callbacks from the
 * popups all go through sendMsg into a Handler message 4, which updates the global selection, the
 * name label and the optional CallBack. Orientation changes set isPortrait and post message 1 or
 * 2, which resize the header and any popup currently showing.
 */
package com.garratec.oxicare.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garratec.oxicare.MainActivity;
import com.garratec.oxicare.R;
import com.garratec.oxicare.adapter.MyBaseAdapter;
import com.garratec.oxicare.db.bean.UserInfo;
import com.garratec.oxicare.db.di.PublicImpl;
import com.garratec.oxicare.pop.MyHelpPop;
import com.garratec.oxicare.pop.MyPopAbout;
import com.garratec.oxicare.pop.MyPopAddUser;
import com.garratec.oxicare.pop.MyPopDisclaimer;
import com.garratec.oxicare.pop.MyPopSelectUser;
import com.garratec.oxicare.pop.MyPopSettings;
import com.garratec.oxicare.pop.MyPopWipe;
import com.garratec.oxicare.pop.bar.AppActionBar;
import com.garratec.oxicare.utils.clear_data.ClearDB;
import com.garratec.oxicare.utils.consts.ConstUtil;
import com.garratec.oxicare.utils.tool.StringXML;

import java.util.Arrays;

public class UserFragment extends Fragment implements View.OnClickListener, MyPopAddUser.onAddUserListener,
        MyPopSelectUser.onSelectUserListener, MyPopSettings.onClickSettingsItemListener {
    /**
     * Root view cached across onCreateView calls, so the layout is inflated and wired only once
     * per fragment instance.
     */
    private View view;
    private MainActivity mActivity;
    private TextView user_name;
    private MyPopSelectUser popSelectUser;
    private MyPopAddUser popAddUser;
    private MyPopDisclaimer popDisclaimer;
    private MyPopSettings popSettings;
    private MyPopWipe popWipe;
    private MyPopAbout popAbout;
    private MyHelpPop popHelp;

    private LinearLayout rl_user_title;
    private CallBack callback;
    private SharedPreferences mSharedPreferences;
    /**
     * Popup height factor: 0.94 of screen height in portrait and 0.89 in landscape. It starts true
     * and changes only in onConfigurationChanged.
     */
    private boolean isPortrait = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cached view is detached from its previous parent below, because the framework throws
        // IllegalStateException when a view that already has a parent is added to another
        // container.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_user, container, false);
            initView(view);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initView(View view) {
        user_name = view.findViewById(R.id.user_name);

        LinearLayout user_select = view.findViewById(R.id.user_select);
        LinearLayout user_add = view.findViewById(R.id.user_add);
        rl_user_title = view.findViewById(R.id.rl_user_title);

        // The popups and preferences need the host activity that onAttach sets; without it these
        // fields stay unset.
        if (mActivity != null) {
            mSharedPreferences = mActivity.getSharedPreferences("per", Context.MODE_PRIVATE);
            RelativeLayout mainLayout = mActivity.getMainLayout();

            // Every popup is anchored to the activity's main layout, and the first four also
            // receive the header layout.
            popSelectUser = new MyPopSelectUser(mActivity, mainLayout, rl_user_title);
            popSelectUser.setonSelectUserListener(this);

            popAddUser = new MyPopAddUser(mActivity, mainLayout, rl_user_title);
            popAddUser.setonAddUserListener(this);

            popDisclaimer = new MyPopDisclaimer(mActivity, mainLayout, rl_user_title);

            popSettings = new MyPopSettings(mActivity, mainLayout, rl_user_title);
            popSettings.setOnClickSettingsItemListener(this);

            popWipe = new MyPopWipe(mActivity, mainLayout);
            popAbout = new MyPopAbout(mActivity, mainLayout);
            popHelp = new MyHelpPop(mActivity, mainLayout);
        }

        user_select.setOnClickListener(this);
        user_add.setOnClickListener(this);

        initListView();
        initUserName(user_name);
    }

    private void initListView() {
        ListView listView = view.findViewById(R.id.user_set_listView);

        if (mActivity != null) {
            listView.setDividerHeight(0);
            listView.setDivider(null);

            // Array order defines the list positions: 0 opens the disclaimer and 1 opens settings,
            // matching the branches of the click listener below.
            String[] mStrings = new String[]{
                    StringXML.getString(R.string.disclaimer_title),
                    StringXML.getString(R.string.settings_title)
            };
            MyBaseAdapter adapter = new MyBaseAdapter(mActivity, Arrays.asList(mStrings));
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            listView.setOnItemClickListener((parent, view1, position, id) -> {
                if (position == 0) {
                    //Disclaimer
                    if (isPortrait) {
                        popDisclaimer.showPop(0.94f);
                    } else {
                        popDisclaimer.showPop(0.89f);
                    }
                } else if (position == 1) {
                    //Settings
                    if (isPortrait) {
                        popSettings.showPop(0.94f);
                    } else {
                        popSettings.showPop(0.89f);
                    }
                }
            });
        }
    }

    /**
     * Looks up the user whose UUID is held in the global ConstUtil.SELECT_USER_UUID. If no record
     * matches, the label keeps its layout text.
     */
    private void initUserName(TextView user_name) {
        PublicImpl publicImpl = new PublicImpl(mActivity);
        UserInfo userInfo = publicImpl.findUserByUuid(ConstUtil.SELECT_USER_UUID);
        if (userInfo != null) {
            user_name.setText(userInfo.get_UserName());
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a MainActivity.
        mActivity = (MainActivity) context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_add://add user
                if (isPortrait) {
                    popAddUser.showPop(0.94f);
                } else {
                    popAddUser.showPop(0.89f);
                }
                break;
            case R.id.user_select://select user
                if (isPortrait) {
                    popSelectUser.showPop(0.94f);
                } else {
                    popSelectUser.showPop(0.89f);
                }
                break;
        }
    }

    /**
     * Runs on the looper of the thread that creates the fragment. Message 1 applies portrait
     * sizes, 2 landscape sizes, and 4 a new selection. Only showing popups are resized, since
     * hidden ones take the current isPortrait factor when next opened. Returning false passes the
     * message on to the Handler's default handleMessage, which does nothing.
     */
    private final Handler mHandler = new Handler(msg -> {
        ImageView imageView = view.findViewById(R.id.rl_user_iv);
        switch (msg.what) {
            case 1://Portrait
                AppActionBar.setTitleBarSize(mActivity, rl_user_title, R.dimen.dp_110);
                AppActionBar.setImageSize(mActivity, imageView, R.dimen.dp_100, R.dimen.dp_100);
                if (popSelectUser != null && popSelectUser.isShow()) {
                    popSelectUser.setPopSize(0.94f);
                }
                if (popAddUser != null && popAddUser.isShow()) {
                    popAddUser.setPopSize(0.94f);
                }
                if (popDisclaimer != null && popDisclaimer.isShow()) {
                    popDisclaimer.setPopSize(0.94f);
                }
                if (popSettings != null && popSettings.isShow()) {
                    popSettings.setPopSize(0.94f);
                }
                if (popWipe != null && popWipe.isShow()) {
                    popWipe.setPopSize(0.94f);
                }
                if (popAbout != null && popAbout.isShow()) {
                    popAbout.setPopSize(0.94f);
                }
                if (popHelp != null && popHelp.isShow()) {
                    popHelp.setPopSize(0.94f);
                }
                break;
            case 2://Landscape
                AppActionBar.setTitleBarSize(mActivity, rl_user_title, R.dimen.dp_90);
                AppActionBar.setImageSize(mActivity, imageView, R.dimen.dp_90, R.dimen.dp_90);
                if (popSelectUser != null && popSelectUser.isShow()) {
                    popSelectUser.setPopSize(0.89f);
                }
                if (popAddUser != null && popAddUser.isShow()) {
                    popAddUser.setPopSize(0.89f);
                }
                if (popDisclaimer != null && popDisclaimer.isShow()) {
                    popDisclaimer.setPopSize(0.89f);
                }
                if (popSettings != null && popSettings.isShow()) {
                    popSettings.setPopSize(0.89f);
                }
                if (popWipe != null && popWipe.isShow()) {
                    popWipe.setPopSize(0.89f);
                }
                if (popAbout != null && popAbout.isShow()) {
                    popAbout.setPopSize(0.89f);
                }
                if (popHelp != null && popHelp.isShow()) {
                    popHelp.setPopSize(0.89f);
                }
                break;
            case 4:
                // The payload is always the two-element array built by sendMsg, with index 0 the
                // UUID and index 1 the display name.
                String[] obj = (String[]) msg.obj;
                // The process-wide selection is updated before the callback runs, so the receiver
                // can already read the new values from ConstUtil.
                ConstUtil.SELECT_USER_UUID = obj[0];
                ConstUtil.SELECT_USER_NAME = obj[1];
                user_name.setText(obj[1]);
                if (callback != null) {
                    callback.call(obj[0]);
                }
                break;
        }
        return false;
    });

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the orientation from the resources, not from newConfig. A value that is neither
        // landscape nor portrait matches no case and leaves everything unchanged.
        int orientation = getResources().getConfiguration().orientation; //get orientation
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: //landscape
                isPortrait = false;
                // Posting the message defers the resizing until after this callback returns.
                mHandler.sendEmptyMessage(2);

                break;
            case Configuration.ORIENTATION_PORTRAIT: //portrait
                isPortrait = true;
                mHandler.sendEmptyMessage(1);
                break;
        }
    }

    @Override
    public void saveUserData(String uuid, String name) {
        sendMsg(uuid, name);
    }

    @Override
    public void selectUser(String uuid, String name) {
        sendMsg(uuid, name);
    }

    @Override
    public void deleteUser(String uuid) {
        // Selection first switches to the guest. The deleted user's data is cleared afterwards.
        sendMsg("SHANG-HAI-BERRY-MED", "Guest");

        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.remove(uuid);
        // commit writes synchronously, so the deleted user's settings are gone before ClearDB runs.
        edit.commit();

        // Runs synchronously inside this callback, while the guest switch queued by sendMsg is
        // applied afterwards, when the handler processes message 4.
        ClearDB.delete(mActivity, uuid);
    }

    private void sendMsg(String uuid, String name) {
        // Null arguments are dropped, so the selection, the label and the callback all stay
        // unchanged.
        if (uuid == null || name == null) {
            return;
        }
        Message msg = new Message();
        msg.what = 4;
        msg.obj = new String[]{uuid, name};
        mHandler.sendMessage(msg);
    }


    @Override
    public void item(int index) {
        if (index == 0) {//wipe data
            if (isPortrait) {
                popWipe.showPop(0.94f);
            } else {
                popWipe.showPop(0.89f);
            }
        } else if (index == 1) {
            if (isPortrait) {
                popAbout.showPop(0.94f);
            } else {
                popAbout.showPop(0.89f);
            }
        } else {
            if (isPortrait) {
                popHelp.showPop(0.94f);
            } else {
                popHelp.showPop(0.89f);
            }
        }
    }

    /**
     * Receives the UUID after each processed message 4, including the switch to the guest on
     * deletion.
     */
    public interface CallBack {
        void call(String uuid);
    }

    /**
     * Optional. Passing null stops notifications, because message 4 checks for null before
     * calling.
     */
    public void setCallBack(CallBack cb) {
        callback = cb;
    }

}
