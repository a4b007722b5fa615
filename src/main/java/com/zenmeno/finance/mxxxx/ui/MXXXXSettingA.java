/*
 * Shows the app's settings as switches loaded from UserPreferences and writes each change straight
 * back when the user toggles it. The news switch turns push messages on or off through PushAgent
 * and reports the outcome; a failed enable shows up as a stored device token that is still empty.
 * The two widget refresh switches exclude each other. The live switches keep the M1005LiveS
 * service and the three level switches in step with the live refresh switch, with help from a
 * message to the handler. A ringtone picker lets the user choose the live notification sound, and
 * its URI and title are saved.
 */
package com.zenmeno.finance.mxxxx.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;
import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.m1005.model.M1005LiveS;
import com.zenmeno.finance.mxxxx.model.UserPreferences;

public class MXXXXSettingA extends BaseActivity {

    private SwitchCompat newsSwitch;
    private SwitchCompat nightSwitch;
    private SwitchCompat refresh10sSwitch;
    private SwitchCompat refresh5sSwitch;
    /**
     * Stored push token, read when the news switch changes and again when the enable result is
     * shown; the enable callback writes it only if it was empty.
     */
    private String registrationId;
    /**
     * Push client used by the news switch; the handler's messages fetch their own instance from
     * the application context.
     */
    private PushAgent pushAgent;
    private SwitchCompat liveSelfRefreshSwitch;
    private SwitchCompat liveStatebarSwitch;
    private SwitchCompat liveHighSwitch;
    private SwitchCompat liveMidSwitch;
    private SwitchCompat liveLowSwitch;
    private TextView ringtoneText;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mxxxx_setting);

        newsSwitch = (SwitchCompat) findViewById(R.id.switch_news_notify);
        nightSwitch = (SwitchCompat) findViewById(R.id.switch_night);
        liveSelfRefreshSwitch = (SwitchCompat) findViewById(R.id.switch_live_selffresh);
        liveStatebarSwitch = (SwitchCompat) findViewById(R.id.switch_live_statebarfresh);
        liveHighSwitch = (SwitchCompat) findViewById(R.id.switch_live_statehigh);
        liveMidSwitch = (SwitchCompat) findViewById(R.id.switch_live_statemid);
        liveLowSwitch = (SwitchCompat) findViewById(R.id.switch_live_statelow);
        ringtoneText = (TextView) findViewById(R.id.tv_chooselivenotifysounds);
        refresh10sSwitch = (SwitchCompat) findViewById(R.id.switch_refresh_10s);
        refresh5sSwitch = (SwitchCompat) findViewById(R.id.switch_refresh_5s);

        pushAgent = PushAgent.getInstance(getContext());

        ringtoneText.setText(UserPreferences.getLiveNotifySoundsName(MXXXXSettingA.this));

        // Every switch is set before any listener is attached below, so restoring their state
        // writes no preferences and starts or stops no service.
        if (UserPreferences.isNotifySwitch(MXXXXSettingA.this))
            newsSwitch.setChecked(true);
        else
            newsSwitch.setChecked(false);
        if (UserPreferences.isDarkMode(MXXXXSettingA.this))
            nightSwitch.setChecked(true);
        else
            nightSwitch.setChecked(false);

        // The stored value checks at most one switch: "10" or "5" checks that one, and any other
        // value, such as "refresh_non_auto", leaves both off.
        if (UserPreferences.getAppWidgetRefresh(MXXXXSettingA.this).equals("10")) {
            refresh10sSwitch.setChecked(true);
            refresh5sSwitch.setChecked(false);
        } else if (UserPreferences.getAppWidgetRefresh(MXXXXSettingA.this).equals("5")) {
            refresh5sSwitch.setChecked(true);
            refresh10sSwitch.setChecked(false);
        } else {
            refresh10sSwitch.setChecked(false);
            refresh5sSwitch.setChecked(false);
        }

        if (UserPreferences.isLiveSelfFresh(MXXXXSettingA.this))
            liveSelfRefreshSwitch.setChecked(true);
        else
            liveSelfRefreshSwitch.setChecked(false);
        if (UserPreferences.isLiveStateBarFresh(MXXXXSettingA.this))
            liveStatebarSwitch.setChecked(true);
        else
            liveStatebarSwitch.setChecked(false);
        if (UserPreferences.isLiveStateHigh(MXXXXSettingA.this))
            liveHighSwitch.setChecked(true);
        else
            liveHighSwitch.setChecked(false);
        if (UserPreferences.isLiveStateMid(MXXXXSettingA.this))
            liveMidSwitch.setChecked(true);
        else
            liveMidSwitch.setChecked(false);
        if (UserPreferences.isLiveStateLow(MXXXXSettingA.this))
            liveLowSwitch.setChecked(true);
        else
            liveLowSwitch.setChecked(false);

        newsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The choice is saved first. The stored token is then read so the enable callback
                // can tell whether one already exists.
                UserPreferences.setNotifySwitch(MXXXXSettingA.this, isChecked);
                registrationId = UserPreferences.getXgDeviceToken(getContext());
                if (isChecked) {
                    // tv_notifyswitch is visible only while push is off.
                    findViewById(R.id.tv_notifyswitch).setVisibility(View.GONE);
                    // The result arrives later. On success it saves the push registration id, but
                    // only if no token is stored yet; either way the outcome is shown then.
                    pushAgent.enable(new IUmengCallback() {
                        @Override
                        public void onSuccess() {
                            if (registrationId.equals("")) {
                                registrationId = pushAgent.getRegistrationId();
                                UserPreferences.setXgDeviceToken(getContext(), registrationId);
                            }
                            runOnUiThread(showEnableResult);
                        }

                        @Override
                        public void onFailure(String s, String s1) {
                            runOnUiThread(showEnableResult);
                        }
                    });
                } else {
                    findViewById(R.id.tv_notifyswitch).setVisibility(View.VISIBLE);
                    // Disabling reports its result directly as a toast, without the dialog used
                    // for enabling.
                    pushAgent.disable(new IUmengCallback() {
                        @Override
                        public void onSuccess() {
                            Toast.makeText(getApplicationContext(), "已关闭", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(String s, String s1) {
                            Toast.makeText(getApplicationContext(), "关闭失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        nightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked)
                    UserPreferences.setDarkMode(MXXXXSettingA.this, true);
                else
                    UserPreferences.setDarkMode(MXXXXSettingA.this, false);
                // The preference is saved before switchTheme is called.
                switchTheme();
            }
        });
        refresh10sSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The order matters. If the 5-second switch was on, unchecking it runs its
                // listener with false, which writes refresh_non_auto, and the "10" written next
                // replaces that. If it was already off, setChecked fires no listener.
                if (isChecked) {
                    refresh5sSwitch.setChecked(false);
                    UserPreferences.setAppWidgetRefresh(MXXXXSettingA.this, "10");
                } else
                    UserPreferences.setAppWidgetRefresh(MXXXXSettingA.this, "refresh_non_auto");
            }
        });
        refresh5sSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Mirror of the 10-second switch: checking this one while 10 is on writes
                // refresh_non_auto and then "5".
                if (isChecked) {
                    refresh10sSwitch.setChecked(false);
                    UserPreferences.setAppWidgetRefresh(MXXXXSettingA.this, "5");
                } else
                    UserPreferences.setAppWidgetRefresh(MXXXXSettingA.this, "refresh_non_auto");
            }
        });
        liveSelfRefreshSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Turning this off stops the service and unchecks the three levels, each saving
                // false through its own listener. Turning it on restarts the service and checks
                // the high level.
                UserPreferences.setLiveSelfFresh(MXXXXSettingA.this, isChecked);
                if (!isChecked) {
                    stopLiveService();
                    liveHighSwitch.setChecked(false);
                    liveMidSwitch.setChecked(false);
                    liveLowSwitch.setChecked(false);
                } else {
                    // Stopping before starting means a service that was already running is stopped
                    // and started again.
                    stopLiveService();
                    startLiveService();
                    liveHighSwitch.setChecked(true);
                }
            }
        });
        liveStatebarSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                UserPreferences.setLiveStateBarFresh(MXXXXSettingA.this, isChecked);
            }
        });
        // Checking any level also turns live refresh on. If live refresh was off, its listener
        // runs and checks high as well, so checking mid from all-off leaves both mid and high on.
        liveHighSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                UserPreferences.setLiveStateHigh(MXXXXSettingA.this, isChecked);
                if (isChecked)
                    liveSelfRefreshSwitch.setChecked(true);
                // The all-levels-off check is posted to the handler rather than done here, so it
                // runs after the current chain of switch listeners has finished.
                handler.sendEmptyMessage(886);
            }
        });
        liveMidSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                UserPreferences.setLiveStateMid(MXXXXSettingA.this, isChecked);
                if (isChecked)
                    liveSelfRefreshSwitch.setChecked(true);
                handler.sendEmptyMessage(886);
            }
        });
        liveLowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                UserPreferences.setLiveStateLow(MXXXXSettingA.this, isChecked);
                if (isChecked)
                    liveSelfRefreshSwitch.setChecked(true);
                handler.sendEmptyMessage(886);
            }
        });
    }

    /**
     * Only the choose-ringtone row is handled. It opens the system picker for notification sounds
     * with no silent entry, using request code 123, which onActivityResult matches.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chooseringtone:
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "选择快讯铃声");
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                startActivityForResult(intent, 123);
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a null URI leaves the saved sound and its shown name unchanged.
        if (RESULT_OK == resultCode) {
            if (123 == requestCode) {
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null) {
                    UserPreferences.setLiveNotifySounds(MXXXXSettingA.this, uri.toString());
                    // The title is looked up from the chosen URI and saved beside it, so onCreate
                    // can show the name without another lookup.
                    Ringtone rt = RingtoneManager.getRingtone(MXXXXSettingA.this, uri);
                    String name = rt.getTitle(MXXXXSettingA.this);
                    ringtoneText.setText(name);
                    UserPreferences.setLiveNotifySoundsName(MXXXXSettingA.this, name);
                }
            }
        }
    }

    /**
     * Runs once push enabling has answered: an empty stored token means it failed, so the failure
     * dialog is shown.
     */
    private final Runnable showEnableResult = new Runnable() {
        @Override
        public void run() {
            // The token is read from storage rather than the field. A token saved by an earlier
            // enable therefore counts as success here, even when this enable's callback reported
            // failure.
            registrationId = UserPreferences.getXgDeviceToken(getContext());
            if (registrationId.equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("开启失败").setMessage("请检查网络或稍后再试")
                        .setCancelable(true)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Unchecking runs the switch's listener again with false, which
                                // takes the disable branch.
                                newsSwitch.setChecked(false);
                                dialogInterface.dismiss();
                            }
                        });
                builder.show();
            } else
                Toast.makeText(getApplicationContext(), "已打开", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Runs on the UI thread. Example for 886: with only mid on, unchecking mid posts 886, which
     * finds all three levels off and unchecks live refresh, whose listener then stops the service.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Messages 111 and 222 enable and disable push with callbacks that ignore the
                // result.
                case 111:
                    PushAgent.getInstance(getApplicationContext()).enable(new IUmengCallback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailure(String s, String s1) {
                        }
                    });
                    break;
                case 222:
                    PushAgent.getInstance(getApplicationContext()).disable(new IUmengCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure(String s, String s1) {

                        }
                    });
                    break;
                case 886:
                    // Turn live refresh off when no level switch remains on
                    if (!liveHighSwitch.isChecked() && !liveMidSwitch.isChecked() && !liveLowSwitch.isChecked())
                        liveSelfRefreshSwitch.setChecked(false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Both service helpers build an explicit intent for M1005LiveS.
     */
    private void startLiveService() {
        Intent intent = new Intent(MXXXXSettingA.this, M1005LiveS.class);
        startService(intent);
    }

    private void stopLiveService() {
        Intent intent = new Intent(MXXXXSettingA.this, M1005LiveS.class);
        stopService(intent);
    }
}
