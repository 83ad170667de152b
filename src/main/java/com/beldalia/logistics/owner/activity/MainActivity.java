/*
 * Hosts the app's main screen: a RadioGroup tab bar that swaps fragments inside R.id.fl_container.
 * The home fragment is added at creation. The other fragments are added lazily the first time
 * their tab is checked, and after that they are only shown or hidden, so each keeps its state.
 * currentFragment always points at the visible fragment. Back presses are intercepted: the first
 * one warns, and a second within two seconds sends the app to the home screen.
 */
package com.beldalia.logistics.owner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.fragment.CompanyFragment;
import com.beldalia.logistics.owner.fragment.GuideFragment;
import com.beldalia.logistics.owner.fragment.HomeFragment;
import com.beldalia.logistics.owner.utils.ScreenUtils;

public class MainActivity extends AppCompatActivity implements View.OnClickListener{

    private RadioGroup tab_menu;
    private RadioButton tab_one, tab_two, tab_three, tab_four;

    private FragmentManager manager;
    private HomeFragment homeFragment;
    private CompanyFragment companyFragment;
    private GuideFragment guideFragment;

    /**
     * Always the fragment currently shown. setcurrFragment hides it before updating it to the new
     * fragment.
     */
    private Fragment currentFragment;

    public static final String FLAG1 = "CAR";
    public static final String FLAG2 = "NEWS";
    public static final String FLAG3 = "BACK";
    public static final String FLAG4 = "BACKHOME";


    /**
     * Time of the last back press that showed the exit hint. Starting at 0 makes the first press
     * always fall outside the 2-second window.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null saved state means the system recreated the activity after the process was
        // killed. Instead of restoring, the app relaunches from its launcher intent with the old
        // task cleared.
        if (savedInstanceState != null) { // "内存重启"时调用
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // Ends the process, so nothing below this runs in the restored instance.
            System.exit(0);
        }
        setContentView(R.layout.activity_main);
        ScreenUtils.setWindowStatusBarColor(this, R.color.commonColor);
        initData();
        setData();
    }

    private void setData() {
        tab_menu.setOnCheckedChangeListener(listener);
    }

    private void initData() {
        homeFragment = new HomeFragment();
        companyFragment = new CompanyFragment();
        guideFragment = new GuideFragment();
        //fragment管理器
        manager = getSupportFragmentManager();
        //事务
        FragmentTransaction transaction = manager.beginTransaction();
        // Only the home fragment is added here. The other tabs' fragments stay unattached until
        // setcurrFragment first adds them.
        transaction.add(R.id.fl_container, homeFragment); // 将首页碎片放到碎片管理器管理的容器上
        //确认操作
        currentFragment = homeFragment;//先让当前的frg为首页
        transaction.commit();
        tab_menu = (RadioGroup) findViewById(R.id.tab_menu);
        tab_one = (RadioButton) findViewById(R.id.tab_one);
        tab_two = (RadioButton) findViewById(R.id.tab_two);
        tab_four = (RadioButton) findViewById(R.id.tab_four);
    }

    /*
    * setTab: 根据传入的值设置tab的状态
     */
    public void setTab(String flag){
        // Checking a tab button fires the group's listener, which switches the visible fragment.
        // Flags not listed here change nothing.
        switch (flag){
            case "one":
                tab_one.setChecked(true);
                break;
            case "two":
                tab_two.setChecked(true);
                break;
            case "three":
                tab_three.setChecked(true);
                break;
        }
    }

    /**
     * The tab_one, tab_two and tab_four buttons map to the home, company and guide fragments. Any
     * other checked id leaves the current fragment as it is.
     */
    private RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId){
                case R.id.tab_one:
                    setcurrFragment(homeFragment);
                    break;
                case R.id.tab_two:
                    setcurrFragment(companyFragment);
                    break;
                case R.id.tab_four:
                    setcurrFragment(guideFragment);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tab_one:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only back-key down events are handled here. Every other key falls through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 2次点击剩于时间 toast的时间大概为第一次显示Toast的时间为2000ms 消失时间为消失出现时间的差值
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // 最小化此Activity(回到桌面)
                Intent intent = new Intent(Intent.ACTION_MAIN);
                // Sending the home intent moves the app to the background. It does not finish this
                // activity.
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            }
            // The back press is consumed in both branches, so the activity is never finished by
            // back from this screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 用于切换碎片的方法
     * 未添加过的碎片先添加，已添加的直接显示，同时隐藏当前碎片
     */
    private void setcurrFragment(Fragment fragment) {
        // The fragment is added the first time it is selected and only shown on later selections.
        // In both cases the previous fragment is hidden in the same transaction, so the two
        // fragments switch in a single commit.
        FragmentTransaction transaction = manager.beginTransaction();
        if (!fragment.isAdded()) //判断需要选择的fragment是否添加过了
            transaction.add(R.id.fl_container, fragment)
                    .hide(currentFragment)
                    .commit();
        else
            transaction.show(fragment)
                    .hide(currentFragment)
                    .commit();
        // Updated right after commit is requested, so the next switch hides this fragment.
        currentFragment = fragment; //把需要显示的fragment设置为当前的fragment对象
    }
}
