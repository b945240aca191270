package com.garratec.oxicare.pop.bar;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.garratec.oxicare.R;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

public class AppBarColor {
    public static void setBarColor(Activity activity) {
        Window window = activity.getWindow();
        // setStatusBarColor only takes effect without FLAG_TRANSLUCENT_STATUS and with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /**
     * PermissionPop pairs this with setBarColor: black while its popup shows, the primary colour
     * after it closes.
     */
    public static void setBarBlackColor(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.BLACK);
    }

    /**
     * Later calls in this chain override earlier ones for the same setting. reset() clears any
     * earlier state first, addTag stores the state set below it, and init() applies that state.
     */
    public static void ImmersionBar(Activity activity) {
        ImmersionBar.with(activity)
                .reset()  //重置所有沉浸式参数
                .transparentStatusBar() //透明状态栏
                .transparentNavigationBar() //透明导航栏
                .transparentBar() //透明状态栏和导航栏
                .statusBarColor(R.color.colorPrimary) //状态栏颜色
                .navigationBarColor(R.color.colorPrimary) //导航栏颜色
                .barColor(R.color.colorPrimary)  //同时自定义状态栏和导航栏颜色
                .statusBarAlpha(0.3f)  //状态栏透明度
                .navigationBarAlpha(0.4f)  //导航栏透明度
                .barAlpha(0.3f)  //状态栏和导航栏透明度
                .statusBarDarkFont(true)   //状态栏字体是深色
                .navigationBarDarkIcon(true) //导航栏图标是深色
                .autoDarkModeEnable(true) //自动状态栏字体和导航栏图标变色
                .autoStatusBarDarkModeEnable(true, 0.2f) //自动状态栏字体变色
                .autoNavigationBarDarkModeEnable(true, 0.2f) //自动导航栏图标变色
                .flymeOSStatusBarFontColor(R.color.colorFontText)  //修改flyme OS状态栏字体颜色
                .fullScreen(true)      //隐藏导航栏底部蒙层
                .hideBar(BarHide.FLAG_HIDE_BAR)  //隐藏状态栏和导航栏
                .fitsSystemWindows(true)    //解决状态栏和布局重叠问题
                .supportActionBar(true)      //支持ActionBar使用
                .statusBarColorTransform(R.color.colorPrimary) //状态栏颜色渐变
                .navigationBarColorTransform(R.color.colorPrimary) //导航栏颜色渐变
                .barColorTransform(R.color.colorPrimary)  //状态栏和导航栏颜色渐变
                .removeSupportAllView()  //移除全部view支持
                .navigationBarEnable(true)   //是否可以修改导航栏颜色
                .navigationBarWithKitkatEnable(true)  //是否可以修改API 19虚拟导航栏颜色
                .navigationBarWithEMUI3Enable(true) //是否可以修改EMUI3.x系统虚拟导航栏颜色
                .keyboardEnable(true)  //解决软键盘与底部输入框冲突问题
                .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)  //单独指定软键盘模式
                .addTag("tag")  //给以上设置的参数打标记
                .getTag("tag")  //根据tag获得沉浸式参数
                .init();  //应用以上所配置的参数
    }
}
