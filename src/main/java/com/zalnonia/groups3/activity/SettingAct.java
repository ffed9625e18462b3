/*
 * Shows four on/off switches for app-wide flags held as static fields in Config, plus an about
 * dialog. initPage binds the rows to onClick and paints each icon from the current Config value.
 * onClick flips the matching flag, repaints its icon and writes the new value to the default
 * SharedPreferences. Config holds the live value, and the stored booleans keep a copy under the
 * four keys written here.
 */
package com.zalnonia.groups3.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.zalnonia.groups11.R;
import com.zalnonia.groups3.common.AboutInfo;
import com.zalnonia.groups3.common.Config;

public class SettingAct extends Activity implements View.OnClickListener {


    /**
     * Default preferences, assigned at the end of initPage; onClick depends on it, and no click
     * can arrive before onCreate has run initPage.
     */
    private SharedPreferences sp;
    /**
     * Icon views that mirror the four flags; the click listeners sit on their rows (auto_image,
     * auto_lrc, auto_net, auto_lrc_ok), not on these buttons, so a tap anywhere on a row toggles
     * it.
     */
    private ImageButton auto_lrc_im, auto_net_limit_im, auto_image_im, auto_lrc_ok_im;
    private LayoutInflater inflater;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);

        initPage();


    }


    private void initPage() {
        auto_image_im = (ImageButton) findViewById(R.id.auto_image_im);
        auto_lrc_im = (ImageButton) findViewById(R.id.auto_lrc_im);
        auto_net_limit_im = (ImageButton) findViewById(R.id.auto_net_im);
        auto_lrc_ok_im = (ImageButton) findViewById(R.id.auto_lrc_ok_im);
        findViewById(R.id.auto_image).setOnClickListener(this);
        findViewById(R.id.auto_lrc).setOnClickListener(this);
        findViewById(R.id.auto_net).setOnClickListener(this);
        findViewById(R.id.auto_lrc_ok).setOnClickListener(this);
        findViewById(R.id.about).setOnClickListener(this);

        // Painting rule used here and in onClick: a true flag shows the setting_icon_f background,
        // a false flag clears the background to none.
        if (Config.IS_AUTO_GET_LYRIC)
            auto_lrc_im.setBackgroundResource(R.drawable.setting_icon_f);
        else auto_lrc_im.setBackgroundDrawable(null);
        if (Config.IS_AUTO_GET_ALBUM)
            auto_image_im.setBackgroundResource(R.drawable.setting_icon_f);
        else auto_image_im.setBackgroundDrawable(null);
        if (Config.IS_INTERNET_PROMPT)
            auto_net_limit_im.setBackgroundResource(R.drawable.setting_icon_f);
        else auto_net_limit_im.setBackgroundDrawable(null);
        if (Config.IS_KLOK_LYRIC)
            auto_lrc_ok_im.setBackgroundResource(R.drawable.setting_icon_f);
        else auto_lrc_ok_im.setBackgroundDrawable(null);

        sp = PreferenceManager.getDefaultSharedPreferences(this);
    }


    public void onClick(View v) {
        // Each toggle case runs the same order: flip the Config flag, repaint its icon, then
        // persist. For example, with IS_AUTO_GET_LYRIC true, a tap clears the icon, sets the flag
        // false and stores false under is_auto_get_lyric.
        switch (v.getId()) {
            case R.id.auto_lrc:
                if (Config.IS_AUTO_GET_LYRIC) {
                    auto_lrc_im.setBackgroundDrawable(null);
                    Config.IS_AUTO_GET_LYRIC = false;
                } else {
                    auto_lrc_im.setBackgroundResource(R.drawable.setting_icon_f);
                    Config.IS_AUTO_GET_LYRIC = true;
                }
                SharedPreferences.Editor edit1 = sp.edit();
                edit1.putBoolean("is_auto_get_lyric", Config.IS_AUTO_GET_LYRIC);
                // commit writes the value to storage before returning, so the stored copy matches
                // Config as soon as the click is handled.
                edit1.commit();
                break;
            case R.id.auto_image:
                if (Config.IS_AUTO_GET_ALBUM) {
                    auto_image_im.setBackgroundDrawable(null);
                    Config.IS_AUTO_GET_ALBUM = false;
                } else {
                    auto_image_im.setBackgroundResource(R.drawable.setting_icon_f);
                    Config.IS_AUTO_GET_ALBUM = true;
                }
                SharedPreferences.Editor edit2 = sp.edit();
                edit2.putBoolean("is_auto_get_album", Config.IS_AUTO_GET_ALBUM);
                edit2.commit();
                break;

            case R.id.auto_net:
                if (Config.IS_INTERNET_PROMPT) {
                    auto_net_limit_im.setBackgroundDrawable(null);
                    Config.IS_INTERNET_PROMPT = false;
                } else {
                    auto_net_limit_im.setBackgroundResource(R.drawable.setting_icon_f);
                    Config.IS_INTERNET_PROMPT = true;
                }
                SharedPreferences.Editor edit3 = sp.edit();
                edit3.putBoolean("is_internet_prompt", Config.IS_INTERNET_PROMPT);
                edit3.commit();
                break;
            case R.id.auto_lrc_ok:
                if (Config.IS_KLOK_LYRIC) {
                    auto_lrc_ok_im.setBackgroundDrawable(null);
                    Config.IS_KLOK_LYRIC = false;
                } else {
                    auto_lrc_ok_im.setBackgroundResource(R.drawable.setting_icon_f);
                    Config.IS_KLOK_LYRIC = true;
                }
                SharedPreferences.Editor edit4 = sp.edit();
                edit4.putBoolean("is_klok_lyric", Config.IS_KLOK_LYRIC);
                edit4.commit();
                break;
            case R.id.about:
                // The message text comes from AboutInfo.getHelpInfo; the positive button has no
                // listener, so pressing it only dismisses the dialog.
                new AlertDialog.Builder(this)
                        .setTitle("关于")
                        .setIcon(R.drawable.icon)
                        .setMessage(AboutInfo.getHelpInfo(this))
                        .setPositiveButton("确定", null)
                        .create().show();
                break;
            default:
                break;
        }
    }


}
