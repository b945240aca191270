/*
 * Hosts the app's main screen: a three-page ViewPager (home, history, user) driven by a row of
 * radio buttons, with a left-side SlidingMenu attached over the content. onCreate builds the pages
 * first, then the buttons, then the menu, and the menu setup wires the listeners and selects page
 * 0, so that order must hold. Shortly after start-up a Handler runs two delayed jobs: creating the
 * guest user and a one-time data wipe. The user page reaches the home page by posting messages to
 * the home page's handler, and the back key either closes the menu or needs a double press to
 * exit.
 */
package com.garratec.oxicare;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garratec.oxicare.adapter.MyViewPagerAdapter;
import com.garratec.oxicare.base.BaseActivity;
import com.garratec.oxicare.db.bean.UserInfo;
import com.garratec.oxicare.db.di.PublicDao;
import com.garratec.oxicare.db.di.PublicImpl;
import com.garratec.oxicare.fragment.HistoryFragment;
import com.garratec.oxicare.fragment.HomeFragment;
import com.garratec.oxicare.fragment.UserFragment;
import com.garratec.oxicare.pop.bar.AppBarColor;
import com.garratec.oxicare.utils.consts.ConstUtil;
import com.garratec.oxicare.utils.file.FileUtil;
import com.garratec.oxicare.utils.per.Permissions;
import com.garratec.oxicare.utils.tool.ToastUtil;
import com.clj.fastble.BleManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private SlidingMenu menu;
    private ViewPager viewPager;
    private ArrayList<RadioButton> btnTitles;
    /**
     * Time of the last back press that showed the exit toast; 0 at first, so the first press
     * always counts as more than 2000 ms ago.
     */
    private long mExitTime = 0L;
    private RelativeLayout mainLayout;
    private LinearLayout mainBottomView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppBarColor.setBarColor(MainActivity.this);
        initView();
    }

    /**
     * 初始化页面
     */
    private void initView() {
        viewPager = findViewById(R.id.viewPager);
        // With three pages, a limit of 2 keeps every page alive whichever one is shown, so no page
        // is rebuilt on switching.
        viewPager.setOffscreenPageLimit(2);
        HomeFragment one_Fragment = new HomeFragment();
        HistoryFragment two_Fragment = new HistoryFragment();
        UserFragment three_Fragment = new UserFragment();
        // Page order here must match the button order in initBtnTitles, because page index and
        // button index are used interchangeably.
        ArrayList<Fragment> arrayList = new ArrayList<>();
        btnTitles = new ArrayList<>();
        arrayList.add(one_Fragment);
        arrayList.add(two_Fragment);
        arrayList.add(three_Fragment);
        setViewPager(arrayList);
        // Must run before initSlidingMenu, whose setListener and setCurrentPage index into
        // btnTitles.
        initBtnTitles();
        initSlidingMenu();
        SharedPreferences per = getSharedPreferences("per", MODE_PRIVATE);
        // The saved selection wins; if none is stored, whatever ConstUtil already holds is kept.
        ConstUtil.SELECT_USER_UUID = per.getString("current_user", ConstUtil.SELECT_USER_UUID);
        ConstUtil.isLoading = true;
        // Anything the user page reports is forwarded as message 7 to the home page's handler, so
        // handling happens on that handler's thread.
        three_Fragment.setCallBack(data -> {
            Message message = new Message();
            message.what = 7;
            message.obj = data;
            one_Fragment.mHandler.sendMessage(message);
        });
        mainLayout = findViewById(R.id.main_layout);
        mainBottomView = findViewById(R.id.main_bottom_view);
        // A permission request failure is only logged and does not stop the screen from loading.
        try {
            Permissions.all(MainActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initBtnTitles() {
        btnTitles.add(findViewById(R.id.radio_information));
        btnTitles.add(findViewById(R.id.radio_monitor));
        btnTitles.add(findViewById(R.id.radio_report));
    }

    /**
     * 初始化左右菜单
     */
    private void initSlidingMenu() {
        menu = new SlidingMenu(this);

        //布局
        menu.setMenu(R.layout.layout_menu);
        //设置模式（划出左边的菜单/划出右边的菜单/划出两边的菜单）
        menu.setMode(SlidingMenu.LEFT);
        //设置可以触摸屏幕的模式
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        //阴影大小
        menu.setShadowWidthRes(R.dimen.dp_15);
        menu.setShadowDrawable(R.drawable.sliding_menu_shadow);//阴影图片
        //使SlidingMenu划出时主页面显示的剩余宽度
        menu.setBehindOffsetRes(R.dimen.dp_60);
        //设置渐入渐出效果的值
        menu.setFadeDegree(0.35f);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        DisplayMetrics dm = new DisplayMetrics();
        // Example: on a 1080 px wide screen the menu is set to (int)(1080 × 0.75) = 810 px wide.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        long screenWidth = dm.widthPixels;
        menu.setBehindWidth((int) (screenWidth * .75));

        setListener();
        setCurrentPage(0);
        // Guest user creation runs at 500 ms and the one-time wipe at 1000 ms, after the first
        // frame has had time to show.
        mHandler.sendEmptyMessageDelayed(1, 500);
        mHandler.sendEmptyMessageDelayed(2, 1000);
    }

    /**
     * Created when the activity is constructed, so it runs on that thread's looper; only what
     * codes 1 and 2 do anything.
     */
    private final Handler mHandler = new Handler(message -> {
        switch (message.what) {
            case 1:
                initUserDB();
                break;
            case 2:
                initDelete();
                break;
        }
        return false;
    });

    private void setViewPager(ArrayList<Fragment> arrayList) {
        MyViewPagerAdapter mAdapter = new MyViewPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, arrayList);
        viewPager.setAdapter(mAdapter);
    }

    private void setListener() {
        //设置滑动监听
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Keeps the radio buttons in step when the user swipes between pages.
                btnTitles.get(arg0).setChecked(true);
            }
        });
        //设置标题按钮点击监听
        for (int i = 0; i < btnTitles.size(); i++) {
            btnTitles.get(i).setOnClickListener(new MyOnClickListener(i, false));
        }
        //设置左右切换按钮点击监听
        menu.getMenu().findViewById(R.id.btn_a).setOnClickListener(this);
        menu.getMenu().findViewById(R.id.btn_b).setOnClickListener(this);
        menu.getMenu().findViewById(R.id.btn_c).setOnClickListener(this);
    }

    private void setCurrentPage(int index) {
        viewPager.setCurrentItem(index);//设置当前显示标签页
        btnTitles.get(index).setChecked(true);
    }

    /**
     * Switches to a fixed page; when built for a menu button it also slides the menu closed. The
     * buttons here are built with the flag off.
     */
    private class MyOnClickListener implements View.OnClickListener {
        private final int index;
        private final boolean isMenuBtn;

        public MyOnClickListener(int i, boolean flag) {
            index = i;
            isMenuBtn = flag;
        }

        @Override
        public void onClick(View v) {
            if (isMenuBtn) {
                setCurrentPage(index);
                menu.showContent();  //展示内容
            } else {
                setCurrentPage(index);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_a:
                Log.i("A", "A");
                break;
            case R.id.btn_b:
                Log.i("B", "B");
                break;
            case R.id.btn_c:
                Log.i("C", "C");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  //按两下返回退出应用程序
        // Back always returns true here, so the default back handling never runs while this branch
        // applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (menu != null && menu.isMenuShowing()) {
                menu.toggle();
            } else {
                // Example: a press at time T shows the toast and stores T; a second press at T +
                // 1500 ms finishes the activity, but one at T + 2500 ms just shows the toast
                // again.
                if ((System.currentTimeMillis() - mExitTime) > 2000L) {
                    ToastUtil.showToastShort(R.string.exit_app);
                    mExitTime = System.currentTimeMillis();
                } else {
                    finish();
                }
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Adds the guest user under a fixed UUID only when no user with that UUID exists, so repeated
     * launches keep one guest row; errors are only logged.
     */
    private void initUserDB() {
        try {
            PublicDao dao = new PublicImpl(MainActivity.this);
            UserInfo userInfo = dao.findUserByUuid("SHANG-HAI-BERRY-MED");
            if (userInfo == null) {
                UserInfo user = new UserInfo();
                user.set_UserName("Guest");
                user.set_UserUuid("SHANG-HAI-BERRY-MED");
                dao.addUser(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects every BLE device and then releases the manager; errors are only logged so
        // the rest of teardown still runs.
        try {
            BleManager.getInstance().disconnectAllDevice();
            BleManager.getInstance().destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reset so the next launch starts in the loading state again, as initView sets.
        ConstUtil.isLoading = true;
    }

    public RelativeLayout getMainLayout() {
        return mainLayout;
    }

    public LinearLayout getMainBottomView() {
        return mainBottomView;
    }

    /**
     * The report history, temp table and all files are wiped only while the "init-delete" flag is
     * false, which in practice means the first launch; the flag is then set, and commit writes it
     * synchronously before continuing. Temp files are cleaned on every launch.
     */
    private void initDelete() {
        SharedPreferences settings = getSharedPreferences("per", MODE_PRIVATE);
        boolean aBoolean = settings.getBoolean("init-delete", false);
        if (!aBoolean) {
            PublicDao dao = new PublicImpl(MainActivity.this);
            dao.truncateReportHistory();
            dao.truncateTempDB();
            FileUtil.cleanAllFile();
        }
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("init-delete", true);
        editor.commit();
        FileUtil.cleanTempFile();
    }
}
