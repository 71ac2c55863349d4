/*
 * Lets the user turn four kinds of message notice on or off, and stores the choices in the
 * "my_pref" preferences when the screen is left. onCreate finds the toggles and attaches the
 * listeners before it loads the stored values, so the checked-change listener copies into the
 * working flags any state that setButton changes. On the back key or the back view, onBack
 * compares the working flags with the loaded values. It writes all four only when one differs, and
 * returns result code 1 with a boolean "change" extra that tells the caller whether anything was
 * saved.
 */
package com.quaririx.ilepoints.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.quaririx.ilepoints.R;

/**
 * 描述:  消息类型选择
 */
public class MessageTyep extends BaseActivity implements View.OnClickListener {
    private LinearLayout back;
    private ToggleButton integrationOver,integrationChange,addRemind,systemMessage;
    private SharedPreferences preferences;
    /**
     * Stored values as read by setButton, each true when its key is absent; onBack compares the
     * working flags against these to decide whether to write.
     */
    private boolean is_over,is_change,is_promation,is_system;

    /**
     * Working flags that the toggle listener sets; they start true and are the values onBack
     * saves.
     */
    private boolean  scoreExpire=true,  //积分到期后的提示
      scoreChange=true,   //积分增值的提示
      newPromotion=true,   //最新活动提示
      system=true;   //系统消息
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_message_type);
        preferences=getSharedPreferences("my_pref", MODE_PRIVATE);
        init();
        setClick();
        // Must follow setClick, so that the listeners already attached receive the changes that
        // setChecked makes here.
        setButton();
    }

    public void init(){
        integrationOver=(ToggleButton)findViewById(R.id.integration_over);
        integrationChange=(ToggleButton)findViewById(R.id.integration_change);
        addRemind=(ToggleButton)findViewById(R.id.add_prompting);
        systemMessage=(ToggleButton)findViewById(R.id.system_message);
        back=(LinearLayout)findViewById(R.id.img_back);
    }
    public void setButton(){
        is_over=preferences.getBoolean("scoreExpire",true);
        integrationOver.setChecked(is_over);
        is_change=preferences.getBoolean("scoreChange", true);
        integrationChange.setChecked(is_change);
        // The promotion flag is kept under the key "newPromation", and MoreActivity reads the same
        // spelling, so the two must change together.
        is_promation=preferences.getBoolean("newPromation",true);
        addRemind.setChecked(is_promation);
        is_system=preferences.getBoolean("system",true);
        systemMessage.setChecked(is_system);
    }
    public void setClick(){
        back.setOnClickListener(this);
        integrationOver.setOnCheckedChangeListener(listener);
        integrationChange.setOnCheckedChangeListener(listener);
        addRemind.setOnCheckedChangeListener(listener);
        systemMessage.setOnCheckedChangeListener(listener);
    }
    CompoundButton.OnCheckedChangeListener listener=new CompoundButton.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Each case copies isChecked into the flag for that toggle; any other id is ignored.
            switch (buttonView.getId()){
                case R.id.integration_over:
                    if(isChecked){
                        scoreExpire =true;
                    }else {
                        scoreExpire =false;
                    }
                    break;
                case R.id.integration_change:
                    if(isChecked){
                        scoreChange =true;
                    }else {
                        scoreChange =false;
                    }
                    break;
                case R.id.add_prompting:
                    if(isChecked){
                        newPromotion =true;
                    }else {
                        newPromotion =false;
                    }
                    break;
                case R.id.system_message:
                    if(isChecked){
                      system =true;
                    }else {
                        system =false;
                    }
                    break;
            }
        }
    };
    public void onBack(){
        SharedPreferences.Editor editor;
        Intent intent=new Intent();
        // Example: all loaded values are true and only the system toggle was switched off, so
        // is_system true differs from system false and the else branch writes all four keys.
        if(is_over==scoreExpire&&is_change==scoreChange&&is_promation==newPromotion&&is_system==system){
            intent.putExtra("change",false);
            setResult(1,intent);
        }else{
            intent.putExtra("change",true);
            editor=preferences.edit();
            editor.putBoolean("scoreExpire", scoreExpire);
            editor.putBoolean("scoreChange", scoreChange);
            editor.putBoolean("newPromation", newPromotion);
            editor.putBoolean("system", system);
            // commit writes synchronously, so the new values are stored before finish hands the
            // result to the caller.
            editor.commit();
            setResult(1,intent);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            onBack();
            finish();
        }
        // The back key still reaches the superclass after finish has been called.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                onBack();
                finish();
                // The slide animation is applied right after finish; the back-key path finishes
                // without it.
                overridePendingTransition(R.drawable.in_from_left,R.drawable.out_to_right);
                break;
        }
    }
}
