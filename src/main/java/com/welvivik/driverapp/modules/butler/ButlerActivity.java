/*
 * Driving-butler screen with two tabs, a recommended-content fragment and a custom fragment. Both
 * share one container and are switched by a RadioGroup using show and hide. The intent extras are
 * passed to both fragments. On restore, the existing fragments are looked up by their simple class
 * name instead of being added again. The title-bar add icon opens AddCustomActivity, and key
 * presses go to the butler fragment while it is added.
 */
package com.welvivik.driverapp.modules.butler;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.utils.StatusBarUtil;
import com.welvivik.foundation.base.BaseActivity;

/**
 * 管家
 *
 */
public class ButlerActivity extends BaseActivity {
    private TextView title;
    private ImageView ivAdd,ivBack;
    private RadioGroup radiogroup1;
    private MyTabAdapter mMyTabAdapter;
    /**
     * Assigned by MyTabAdapter's constructor so that onKeyDown can forward to the fragment
     * actually in the fragment manager.
     */
    private ButlerFragment mButlerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_butler_layout);
        title = (TextView) findViewById(R.id.textview_title);
        ivAdd = (ImageView) findViewById(R.id.iv_title_rightmore);
        ivBack=(ImageView)findViewById(R.id.btn_back);
        ivAdd.setOnClickListener(OnAddClick);
        ivBack.setOnClickListener(OnBackClick);
        title.setText("行车管家");
        radiogroup1=(RadioGroup)findViewById(R.id.radiogroup1);
        // Each radio change maps the checked button id to a tab through showTab.
        radiogroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                mMyTabAdapter.showTab(checkedId);
            }
        });
        mMyTabAdapter=new MyTabAdapter();
        // The initial tab is shown only on first creation. After a restore, the fragment manager
        // brings back the fragments it saved.
        if(savedInstanceState==null){
            mMyTabAdapter.showTab(MyTabAdapter.TAB_ID_RECOMMEND);
        }
        //状态栏文字显示深色
        StatusBarUtil.setLightStatusBar(this,true);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    private View.OnClickListener OnAddClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ButlerActivity.this, AddCustomActivity.class);
            startActivity(intent);
        }
    };
    private View.OnClickListener OnBackClick=new View.OnClickListener(){
        @Override
        public void onClick(View view){
            finish();
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the butler fragment is added, its return value decides the outcome and the
        // activity's default key handling is not invoked.
        if(mButlerFragment!=null&&mButlerFragment.isAdded()){
            return mButlerFragment.onKeyDown(keyCode,event);
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Creates or recovers the two tab fragments and toggles their visibility. Tab ids are the
     * radio button ids.
     */
    private class MyTabAdapter{
        public static final int TAB_ID_RECOMMEND=R.id.raidobutton_recommend;
        public static final int TAB_ID_CUSTOM=R.id.radiobutton_custom;
        private ButlerFragment mButlerFragment;
        private CustomFragment mCustomFragment;
        public MyTabAdapter(){
            mButlerFragment=new ButlerFragment();
            mCustomFragment=new CustomFragment();
            // Both fragments receive the same extras, when the intent has any.
            if (getIntent() != null && getIntent().getExtras() != null) {
                mButlerFragment.setArguments(getIntent().getExtras());
                mCustomFragment.setArguments(getIntent().getExtras());
            }
            FragmentManager fm = getSupportFragmentManager();
            // Presence of the butler fragment's tag signals a restored state. The freshly built
            // instances are then swapped for the ones already managed.
            if (fm.findFragmentByTag(mButlerFragment.getClass().getSimpleName()) != null) {//恢复时取回已有的
                mCustomFragment = (CustomFragment) fm.findFragmentByTag(mCustomFragment.getClass().getSimpleName());
                mButlerFragment = (ButlerFragment) fm.findFragmentByTag(mButlerFragment.getClass().getSimpleName());
            } else {
                FragmentTransaction transaction = fm.beginTransaction();
                // The custom fragment is added first and the butler fragment second, so both live
                // in container1 and visibility is controlled only by showTab.
                transaction.add(R.id.container1,mCustomFragment, mCustomFragment.getClass().getSimpleName());
                transaction.add(R.id.container1,mButlerFragment, mButlerFragment.getClass().getSimpleName());
                transaction.commit();
            }
            // The inner field shadows the activity's field of the same name, so it is copied out
            // explicitly.
            ButlerActivity.this.mButlerFragment = mButlerFragment;
        }

        public void showTab(int tabID){
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // Any id other than the two tab ids commits nothing.
            if(tabID==TAB_ID_RECOMMEND){
                transaction.hide(mCustomFragment);
                transaction.show(mButlerFragment);
                transaction.commit();
            }else if(tabID==TAB_ID_CUSTOM){
                transaction.show(mCustomFragment);
                transaction.hide(mButlerFragment);
                transaction.commit();
            }
        }
    }
}
